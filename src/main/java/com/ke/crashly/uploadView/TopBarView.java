/*
 * A title bar layout whose title text, title color and two button images come from XML attributes.
 * The constructors read those attributes first and then inflate the layout and apply them. The
 * back button finishes the enclosing Activity. The share button reads a file path stored under
 * "path" (UploadOrShareLogActivity saves it when a day is chosen) and offers that file through a
 * share chooser. It uses a FileProvider content URI on API 24 and above and a plain file URI below
 * that.
 */
package com.ke.crashly.uploadView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ke.crashly.globalinfo.R;
import com.ke.crashly.uploadView.utils.SharedPreferencesUtil;

import java.io.File;

public class TopBarView extends RelativeLayout implements View.OnClickListener {

  private String titleTextStr; //标题
  private int titleTextColor = Color.BLACK; //字段颜色
  private int titleTextSize;//字体大小
  private Drawable leftImage; //左按钮
  private Drawable rightImage;//右按钮
  private ImageView backView, rightView; //后退，分享按钮
  private TextView titleView; //标题View
  private String TAG = TopBarView.class.getName();

  public TopBarView(Context context) {
    this(context, null);
  }

  public TopBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * getConfig must run before initView, because initView reads the fields that getConfig fills.
   */
  public TopBarView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    getConfig(context, attrs);
    initView(context);
  }

  private void getConfig(Context context, AttributeSet attrs) {
    TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
    // Only attributes actually set in XML are visited. Unset ones keep field defaults: null
    // drawables, null title, and a black title color.
    int size = arr.getIndexCount();
    for (int i = 0; i < size; i++) {
      int attr = arr.getIndex(i);
      if (attr == R.styleable.TopBarView_titleText) {
        titleTextStr = arr.getString(attr);
      } else if (attr == R.styleable.TopBarView_titleColor) {
        titleTextColor = arr.getColor(attr, Color.BLACK);
      } else if (attr == R.styleable.TopBarView_leftBtn) {
        leftImage = arr.getDrawable(attr);
      } else if (attr == R.styleable.TopBarView_rightBtn) {
        rightImage = arr.getDrawable(attr);
      }
    }
    // This returns the TypedArray for reuse, so it must not be read after this line.
    arr.recycle();
  }


  private void initView(Context context) {
    // With attachToRoot true, the layout's children are added to this view, and the lookups below
    // search them.
    View mView = LayoutInflater.from(context).inflate(R.layout.globalinformation_upload_topbar, this, true);
    backView = mView.findViewById(R.id.image_back);
    titleView = mView.findViewById(R.id.text_title);
    rightView = mView.findViewById(R.id.image_share);
    backView.setOnClickListener(this);
    rightView.setOnClickListener(this);

    if (leftImage != null) {
      backView.setImageDrawable(leftImage);
    }
    if (rightImage != null) {
      rightView.setImageDrawable(rightImage);
    }
    // The color is applied only along with a title, so a titleColor attribute without titleText
    // has no visible effect.
    if (titleTextStr != null) {
      titleView.setText(titleTextStr);
      titleView.setTextColor(titleTextColor);
    }
  }

  @Override
  public void onClick(View view) {
    int getViewId = view.getId();
    Context context = view.getContext();
    Uri uri;
    if (getViewId == R.id.image_back) {

      // Finishes the hosting screen. When the context is a wrapper but not an Activity, its base
      // contexts are followed until an Activity is found.
      while (context instanceof ContextWrapper) {
        if (context instanceof Activity) {
          ((Activity) context).finish();
          break;
        }
        context = ((ContextWrapper) context).getBaseContext();
      }
    } else if (getViewId == R.id.image_share) {
      // The path is empty until a day has been chosen on the upload screen, and the toast below
      // covers that case.
      String path = SharedPreferencesUtil.getPath(context, "path");
      if (!TextUtils.isEmpty(path)) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          // The authority is the package name plus ".fileProvider". It must match a provider
          // declared in the manifest, or getUriForFile throws IllegalArgumentException.
          uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path));
        } else {
          uri = Uri.fromFile(new File(path));
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The wildcard MIME type lets any app that accepts ACTION_SEND appear in the chooser.
        intent.setDataAndType(uri, "*/*");
        // Without these flags, the receiving app could not open the content URI made by
        // FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "分享到"));
      } else {
        Toast.makeText(context, "请先选择上传日志的日期", Toast.LENGTH_SHORT).show();
      }
    }
  }
}
