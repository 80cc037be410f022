/*
 * Receives issues reported by Matrix plugins, keeps the default handling and also logs each issue
 * at error level under this class's tag. Each method body is bracketed by AppMethodBeat.i and o
 * calls with the same id for Matrix method tracing.
 */
package com.lansaren.dimensionplus;

import android.content.Context;

import com.tencent.matrix.plugin.DefaultPluginListener;
import com.tencent.matrix.report.Issue;
import com.tencent.matrix.trace.core.AppMethodBeat;
import com.tencent.matrix.util.MatrixLog;

import java.lang.ref.SoftReference;

public class TestPluginListener extends DefaultPluginListener {

  public SoftReference<Context> contextRef;

  public TestPluginListener(Context context) {
    super(context);
    AppMethodBeat.i(2040);
    // Held through a soft reference, so the Context can still be reclaimed under memory pressure.
    contextRef = new SoftReference<>(context);
    AppMethodBeat.o(2040);
  }

  @Override
  public void onReportIssue(Issue issue) {
    AppMethodBeat.i(2050);
    super.onReportIssue(issue);
    MatrixLog.e("TestPluginListener", issue.toString());
    AppMethodBeat.o(2050);
  }
}
