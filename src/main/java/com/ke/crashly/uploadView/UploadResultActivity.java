/*
 * Shows the result of a log upload. The layout's own image and text stay in place only when the
 * "success" extra is exactly 200. Any other value, or a missing extra (read as -1), switches them
 * to the failure image and message. The complete button closes the screen.
 */
package com.ke.crashly.uploadView;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.ke.crashly.globalinfo.R;

public class UploadResultActivity extends AppCompatActivity implements View.OnClickListener {
  public String TAG = UploadResultActivity.class.getName();
  public ImageView imageView;
  public TextView tv;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.globalinformation_upload_success);
    initView();
    int success = getIntent().getIntExtra("success", -1);
    // Only 200 counts as success, so a response of 201, or -1 for a null response, shows the
    // failure state.
    if (success != 200) {
      imageView.setImageDrawable(getResources().getDrawable(R.drawable.globalinformation_failure));
      tv.setText("日志上传失败");
    }

  }

  private void initView() {
    View view = findViewById(R.id.btn_logupload_complete);
    view.setOnClickListener(this);
    imageView = (ImageView) findViewById(R.id.image_success);
    tv = (TextView) findViewById(R.id.tv_logupload_result);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btn_logupload_complete) {
      finish();
    }
  }
}
