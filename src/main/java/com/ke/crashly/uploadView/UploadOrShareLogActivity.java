/*
 * Lets the user pick a day, from the newest log file's date up to today, then prepares that day's
 * logs for sharing and uploads them. onCreate binds the views, builds the list of days (which also
 * preselects today), and then builds the picker from that list. Choosing a day stores the
 * compressed log path under "path" for TopBarView's share button and fetches server configuration
 * into salvageInfo. An upload runs only once salvageInfo is set. The server's status code is then
 * passed to UploadResultActivity.
 */
package com.ke.crashly.uploadView;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ke.crashly.globalinfo.R;
import com.ke.crashly.salvage.SalvageApi;
import com.ke.crashly.uploadView.builder.OptionsPickerBuilder;
import com.ke.crashly.uploadView.listener.OnOptionsSelectListener;
import com.ke.crashly.uploadView.network.LjLogApi;
import com.ke.crashly.uploadView.network.bean.HttpsParams;
import com.ke.crashly.uploadView.utils.MultiClickUtil;
import com.ke.crashly.uploadView.utils.SharedPreferencesUtil;
import com.ke.crashly.uploadView.utils.StampUtil;
import com.ke.crashly.uploadView.view.ModalLoadingView;
import com.ke.crashly.uploadView.view.OptionsPickerView;
import com.ke.httpserver.LJQSysUtil;
import com.ke.httpserver.database.LJQCommonDataHelper;
import com.cydetec.ljlog.LogCollectSDK;
import com.cydetec.ljlog.bean.SalvageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Response;

public class UploadOrShareLogActivity extends AppCompatActivity implements View.OnClickListener {

  private TextView tv_select_date;
  private ImageView shareView;
  private Button upload;
  private OptionsPickerView pvOptions;
  private ArrayList<String> options1Items = new ArrayList<>();
  private ArrayList<Long> timeStamps = new ArrayList<>();
  private String TAG = UploadOrShareLogActivity.class.getName();
  private SalvageInfo salvageInfo = null;
  private ModalLoadingView mProgressDialog;
  /**
   * Static, so it is shared by every instance. It holds the last HTTP status code, or -1 when the
   * response was null.
   */
  private static int code = 0;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.globalinformation_activity_upload_or_share_log);
    initView();
    getOptionData();
    initOptionPicker();
  }

  /**
   * 日志为空时，初始化不能点击
   */
  private boolean checkLogEmpty() {
    // A last-file time of 0 counts as no logs: the upload button is made unclickable and share is
    // hidden. This runs again on each date-button press, so the state is refreshed.
    if (LogCollectSDK.getFileLastTime() == 0) {
      tv_select_date.setText("暂无日志");
      shareView.setVisibility(View.INVISIBLE);
      upload.setClickable(false);
      return true;
    } else {
      shareView.setVisibility(View.VISIBLE);
      upload.setClickable(true);
      return false;
    }
  }

  /**
   * 加一天
   */
  public static long getDayUp(Calendar calendar) {
    // This changes the given calendar itself. The lenient Calendar rolls past month end, so day 31
    // of a 31-day month plus one becomes day 1 of the next month.
    calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) + 1));
    return calendar.getTimeInMillis();
  }

  /**
   * 生成从最后日志文件日期到今天的可选日期列表，默认选择今天
   */
  private void getOptionData() {
    //获取系统最后创建的一次日志文件的时间戳
    long fileLastTime = LogCollectSDK.getFileLastTime();
    //获取当前的时间戳
    long currentTime = System.currentTimeMillis();
    //将时间戳转化为 yyyy-MM-dd 格式的时期格式
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    // Formatting and then parsing back below cuts both times to local midnight; for example, 15:30
    // on a day becomes 00:00 of that day.
    String startDate = simpleDateFormat.format(new Date(fileLastTime));
    String endDate = simpleDateFormat.format(new Date(currentTime));

    // checkLogEmpty touches the views, so initView must have run first, as it does in onCreate.
    if (!checkLogEmpty()) {
      tv_select_date.setText(endDate);//默认选择今天的日志
      //默认设置选择今日的日志压缩文件
      long start = StampUtil.getDailyStartTime(getApplicationContext(), currentTime, "GMT+8:00");
      long end = StampUtil.getDailyEndTime(getApplicationContext(), currentTime, "GMT+8:00");
      setFileInfomation(start, end);
    }
    //开始时间作为承载时间追加
    Calendar start = Calendar.getInstance();
    try {
      Date sDate = simpleDateFormat.parse(startDate);
      start.setTime(sDate);
      long startTimeStamp = start.getTimeInMillis();

      Date eDate = simpleDateFormat.parse(endDate);
      long endTimeStamp = eDate.getTime();

      // Each pass adds one local midnight, oldest first, up to and including today. Index i in
      // options1Items and timeStamps is the same day. For example, a last file from two days ago
      // gives three entries. When fileLastTime is 0, the list starts at the day of time 0, but the
      // picker is never shown because checkLogEmpty blocks it.
      while (startTimeStamp <= endTimeStamp) {
        timeStamps.add(startTimeStamp);
        options1Items.add(simpleDateFormat.format(startTimeStamp));
        startTimeStamp = getDayUp(start);
      }
    } catch (ParseException e) {
      // If parsing fails, the lists stay empty or partly filled.
      e.printStackTrace();
    }
  }

  private void hideProgressDialog() {
    try {
      if (mProgressDialog != null && mProgressDialog.isShowing()) {
        mProgressDialog.dismiss();
      }
    } catch (Exception e) {
      e.toString();
    } finally {
      // The reference is cleared even if dismiss throws, so both onDestroy and the upload callback
      // can call this.
      mProgressDialog = null;
    }
  }

  private void initOptionPicker() {
    //时间选择器
    pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
      @Override
      public void onOptionsSelect(int options1, int option2, int options3, View v) {
        //返回的分别是三个级别的选中位置
        String tx = options1Items.get(options1).toString();
        tv_select_date.setText(tx);
        // The chosen day's local midnight is saved under "time".
        SharedPreferencesUtil.setTime(getApplicationContext(), "time", timeStamps.get(options1));
        long start = StampUtil.getDailyStartTime(getApplicationContext(), timeStamps.get(options1), "GMT+8:00");
        long end = StampUtil.getDailyEndTime(getApplicationContext(), timeStamps.get(options1), "GMT+8:00");
        setFileInfomation(start, end);
      }
    })
        .setContentTextSize(20)
        .setDividerColor(Color.LTGRAY)
        .setSelectOptions(0, 1)
        .setBgColor(Color.WHITE)
        .setTitleBgColor(0Xeaeaea)
        .setCancelColor(0Xff057dff)
        .setSubmitColor(0Xff057dff)
        .setTextColorCenter(Color.LTGRAY)
        .isRestoreItem(true)
        .isCenterLabel(false)
        .setOutSideColor(0x00000000)
        .build();
    pvOptions.setPicker(options1Items);
  }

  private void initView() {
    tv_select_date = (TextView) findViewById(R.id.tv_select_date);
    shareView = (ImageView) findViewById(R.id.image_share);
    upload = (Button) findViewById(R.id.btn_upload);
    upload.setOnClickListener(this);
    findViewById(R.id.btn_select_date).setOnClickListener(this);
    // The dialog is created once, here. After hideProgressDialog sets it to null, upLoadLogDate
    // skips showing it.
    mProgressDialog = new ModalLoadingView(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    hideProgressDialog();
  }

  private void selectLogDate() {
    // This checks again, so the picker does not open when no logs exist.
    if (!checkLogEmpty()) {
      pvOptions.show();
    }
  }

  private void setFileInfomation(final long startTime, final long endTime) {
    // This is cleared first, so an upload attempted before this day's configuration arrives
    // returns early and does not use the previous day's data.
    salvageInfo = null;
    LogCollectSDK.getCompressFilesPath(startTime, endTime, new LogCollectSDK.QueryResultCallBack<String>() {

      @Override public void onResultCallback(String result) {
        // This is the path that TopBarView's share button later reads under the same key.
        SharedPreferencesUtil.setPath(getApplicationContext(), "path", result);
      }
    });

    HttpsParams httpsParams = new HttpsParams(LJQCommonDataHelper.getInstance().getUdid(), LJQSysUtil.getPackageName(this), startTime, endTime,
        2895279999999L, "android");
    // The parameters are set before the configuration fetch that follows.
    LjLogApi.inite(httpsParams);

    LjLogApi.fetchConfigurationInfo(new LjLogApi.OnResultLisener() {
      @Override public void getResult(SalvageInfo info) {
        // salvageInfo is cleared when a day is chosen and set only by a non-null result.
        if (info != null) {
          info.setStartTime(startTime);
          info.setEndTime(endTime);
          salvageInfo = info;
        } else {
          String tag = TAG;
        }
      }
    });
  }

  private void upLoadLogDate() {
    // With no configuration for the chosen day yet, the press does nothing.
    if (salvageInfo == null) return;
    // 显示正在上传的loading
    try {
      // The dialog is not shown once the Activity is finishing.
      if (mProgressDialog != null && !isFinishing()) {
        mProgressDialog.show();
      }
    } catch (Exception e) {
      e.toString();
    }
    SalvageApi.getInstance().uploadLogFile(salvageInfo);
    // This replaces any listener set earlier on the shared SalvageApi instance.
    SalvageApi.getInstance().setOnServerResposeLisener(new SalvageApi.ServerResposeLisener() {
      @Override public void OnResult(Response response) {
        if (response != null) {
          // The Retrofit Response code is the HTTP status. For example, 200 reaches the result
          // screen as success.
          code = response.code();
        } else {
          code = -1;
        }
        hideProgressDialog();
        Intent intent = new Intent(UploadOrShareLogActivity.this, UploadResultActivity.class);
        intent.putExtra("success", code);
        startActivity(intent);
      }
    });
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.btn_upload) {
      // A rapid repeat press shows the toast instead of starting another upload.
      if (!MultiClickUtil.isMultiClick()) {
        upLoadLogDate();
      } else {
        Toast.makeText(this, "正在上传日志文件，请不要重复上传", Toast.LENGTH_SHORT).show();
      }
    } else if (view.getId() == R.id.btn_select_date) {
      selectLogDate();
    }
  }
}
