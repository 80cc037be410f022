/*
 * Builds the identifying values sent with requests: the app version and label from the package
 * manager, a User-Agent from that version and the device build fields, and maps of headers or
 * query parameters that combine them. Everything reads the Context held by APPConfigHelper, so
 * that config must be set first. Failed package lookups are printed and become null values rather
 * than exceptions.
 */
package com.cydetec.ljdataunion.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cydetec.ljdataunion.utils.DeviceUtil;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BaseParams {

  private static final String OS_TYPE = "android";
  private static final String PARAM_MOBILE_TYPE = "mobile_type";  // 移动设备类型
  private static final String PARAM_VERSION = "version";      // 应用版本
  private static final String TAG = BaseParams.class.getSimpleName(); // 日志输出标签
  /**
   * Eagerly created single instance; with the private constructor below, getInstance is the only
   * way to reach the instance methods.
   */
  private static BaseParams instance = new BaseParams();

  private BaseParams() {
  } // 禁止外部实例化,私有构造器

  /**
   * 获取应用的版本号
   */
  public static String getAppVersion() {
    AppMethodBeat.i(34652);

    try {
      Context c = APPConfigHelper.getContext();
      // Flag 0 asks for no extra package details, since only versionName is read; if the lookup
      // throws, the catch prints it and the method returns null.
      String result = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
      AppMethodBeat.o(34652);
      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }

    AppMethodBeat.o(34652);
    return null;
  }

  public static BaseParams getInstance() {
    return instance;
  }

  /**
   * 生成 User-Agent
   */
  public static String getUserAgent() {
    AppMethodBeat.i(34641);
    StringBuilder sb = new StringBuilder();
    // A null version is appended as the text "null". Example: version 1.2.3, brand acme, model
    // "Pro 5" and release 10 give Prirevio1.2.3;acme Pro+5; Android 10, because URLEncoder turns
    // spaces into plus signs.
    sb.append("Prirevio").append(getAppVersion()).append(";");

    String encodeBrand = "";
    String encodeModel = "";
    try {
      encodeBrand = URLEncoder.encode(Build.BRAND, "UTF-8");
      encodeModel = URLEncoder.encode(Build.MODEL, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    sb.append(encodeBrand).append(" ").append(encodeModel);

    sb.append("; Android ").append(Build.VERSION.RELEASE);

    String userAgent = sb.toString();

    AppMethodBeat.o(34641);
    return userAgent;
  }

  /**
   * 获取应用名称
   */
  public String getAppName() {
    AppMethodBeat.i(34666);

    try {
      Context c = APPConfigHelper.getContext();
      PackageManager pkgManager = c.getPackageManager();
      String appName = pkgManager.getApplicationLabel(pkgManager.getApplicationInfo(c.getPackageName(), 0))
          .toString();
      AppMethodBeat.o(34666);
      return appName;
    } catch (Exception e) {
      e.printStackTrace();
    }

    AppMethodBeat.o(34666);

    return null;
  }

  /**
   * 获取基本身份信息
   */
  public Map<String, String> getBaseParams() {
    AppMethodBeat.i(34621);

    Map<String, String> map = new HashMap<String, String>();
    map.put("User-Agent", getUserAgent());
    map.put("Cydetec-Channel", DeviceUtil.getChannel(APPConfigHelper.getContext()));
    map.put("Cydetec-Device-Id", DeviceUtil.getUDID());
    BaseParams.getInstance();
    map.put("Cydetec-Version", BaseParams.getAppVersion());

    AppMethodBeat.o(34621);

    return map;
  }

  /**
   * 获取OS平台
   */
  public String getOsType() {
    return OS_TYPE;
  }

  /**
   * 获取公共请求参数
   */
  public Map<String, String> getParamWithMobileTypeAndVersion() {
    AppMethodBeat.i(34608);

    Map<String, String> map = new HashMap<String, String>();
    map.put(PARAM_MOBILE_TYPE, getOsType());
    map.put(PARAM_VERSION, getAppVersion());

    AppMethodBeat.o(34608);

    return map;
  }
}
