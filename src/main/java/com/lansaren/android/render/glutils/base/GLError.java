/*
 * Collects every pending OpenGL ES error flag and reports them as a long toast and a log entry.
 * reportGlError drives the flow: getGlErrors drains the flags and returns null when none were set,
 * and formatErrors turns the codes into readable text.
 */
package com.lansaren.android.render.glutils.base;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.lansaren.android.log.RsLog;
import com.lansaren.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GLError {
  public static void reportGlError(String reason, String api) {
    List<Integer> errors = getGlErrors();
    // A null list means nothing was pending; a non-null list holds at least one code, so
    // errors.get(0) always has an element.
    if (errors != null) {
      String info =
        "reason:" + reason + " api: " + api +
        " codes:" + errors.get(0) +
        " info:" + formatErrors(reason, api, errors);
      ToastUtil.showLongToast(reason + info);
      RsLog.logDefault(info);
    }
  }

  public static String formatErrors(String reason, String api, List<Integer> errors) {
    StringBuilder sb = new StringBuilder(String.format("%s: %s: ", reason, api));

    for (Iterator<Integer> it = errors.iterator(); it.hasNext(); ) {
      int err = it.next();
      // Each entry is the GLU description followed by the numeric code in parentheses; entries are
      // joined by ", " with none after the last one.
      sb.append(String.format("%s (%d)", GLU.gluErrorString(err), err));
      if (it.hasNext()) {
        sb.append(", ");
      }
    }

    return sb.toString();
  }

  public static List<Integer> getGlErrors() {
    // glGetError returns and clears one flag per call, so looping until GL_NO_ERROR consumes every
    // pending flag and leaves none for later checks.
    int err = GLES20.glGetError();
    if (err == GLES20.GL_NO_ERROR) {
      return null;
    }

    List<Integer> errors = new ArrayList<Integer>();
    errors.add(err);

    // Drain all pending error flags
    while (true) {
      err = GLES20.glGetError();
      if (err == GLES20.GL_NO_ERROR) {
        break;
      }

      errors.add(err);
    }

    return errors;
  }
}
