/*
 * Front end for reporting non-fatal errors: the static upload overloads fill an ErrorInfo from
 * module, scene, type and subtype, then funnel into three final variants that differ in what stack
 * trace they attach (a list of messages, a Throwable, or none). Each final variant builds the
 * error through NonFatalErrorClient.ErrorBuilder only when NonFatalErrorClient reports reporting
 * as open and checkRules finds a registered module matching the error. The registered set is read
 * from NonFatalErrorClient on every call.
 */
package com.ke.non_fatal_error.error;

import com.ke.non_fatal_error.error.bean.ErrorInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class CustomerError {
  /**
   * 检查规则，如果符合授权上传则返回true
   */
  static private boolean checkRules(ErrorInfo errorInfo) {
    Set<HashMap<String, Object>> modules = NonFatalErrorClient.getRegisterModule();
    boolean result = false;
    // An empty registration set yields false, so nothing is reported until a module is registered.
    if (!modules.isEmpty()) {
      for (HashMap<String, Object> module : modules) {
        // An entry matches when each of its module, subType and type values is absent, empty or
        // equal to the error's field; an entry with all three empty matches every error. Example:
        // an entry with module "A" and type "" accepts errors of module A with any type and
        // subtype. The loop keeps scanning after a match, but result only ever turns true.
        if ((module.get("module") == null || module.get("module").toString().isEmpty() || module.get("module").equals(errorInfo.getModule())) &&
                (module.get("subType") == null || module.get("subType").toString().isEmpty() || module.get("subType").equals(errorInfo.getSubtype())) &&
                (module.get("type") == null || module.get("type").toString().isEmpty() || module.get("type").equals(errorInfo.getType())))
          result = true;
      }
    }
    return result;
  }

  /**
   * 提交一个简单的错误到服务器
   *
   * @param module  一级业务，如商机
   * @param scene   二级业务，如详情页
   * @param type    三级业务，如错误类型[SystemException...]
   * @param subtype 使用字符串标签用于细分三级业务，如java.lang.IndexOutOfBoundsException
   */
  public static void upload(String module, String scene, String type, String subtype) {
    // With className, desc and throwable all null, the chain ends in the variant that attaches no
    // stack trace.
    upload(module, scene, type, subtype, null, null, null);
  }

  /**
   * 提交一个简单的错误到服务器
   *
   * @param module  一级业务，如商机
   * @param scene   二级业务，如详情页
   * @param type    三级业务，如错误类型[SystemException...]
   * @param subtype 使用字符串标签用于细分三级业务，如java.lang.IndexOutOfBoundsException
   */
  public static void uploadFlutter(String module, String scene, String type, String subtype, String desc, HashMap<String, Object> extras, List<String> errorMsgs, Throwable e) {
    // Tags the error with language "flutter"; desc goes directly into the ErrorInfo description.
    ErrorInfo errorInfo = new ErrorInfo();
    errorInfo.setModule(module);
    errorInfo.setScene(scene);
    errorInfo.setType(type);
    errorInfo.setSubtype(subtype);
    errorInfo.setDesc(desc);
    errorInfo.setLanguage("flutter");
    errorInfo.setExtras(extras);
    // The message list takes precedence, so e is ignored when both are supplied.
    if (errorMsgs != null)
      upload(errorInfo, errorMsgs, null);
    else if (e != null)
      upload(errorInfo, e, null);
    else
      upload(errorInfo, null);
  }

  /**
   * 提交一个简单的错误到服务器
   *
   * @param module  一级业务，如商机
   * @param scene   二级业务，如详情页
   * @param type    三级业务，如错误类型[SystemException...]
   * @param subtype 使用字符串标签用于细分三级业务，如java.lang.IndexOutOfBoundsException
   * @param desc    错误描述
   */
  public static void upload(String module, String scene, String type, String subtype, String desc, Throwable e) {
    // className is passed as null.
    upload(module, scene, type, subtype, null, desc, e);
  }

  /**
   * 提交一个简单的错误到服务器
   *
   * @param module    一级业务，如商机
   * @param scene     二级业务，如详情页
   * @param type      三级业务，如错误类型[SystemException...]
   * @param subtype   使用字符串标签用于细分三级业务，如java.lang.IndexOutOfBoundsException
   * @param className 类名
   * @param desc      错误描述
   * @param errorMsg  异常
   */
  public static void upload(String module, String scene, String type, String subtype, String className, String desc, Throwable errorMsg) {
    // A fresh, empty extras map is supplied.
    upload(module, scene, type, subtype, className, new HashMap<>(), desc, errorMsg);
  }

  public static void upload(String module, String scene, String type, String subtype, String className, HashMap<String, Object> extras, String desc, Throwable errorMsg) {
    ErrorInfo errorInfo = new ErrorInfo();
    List<String> errorMsgs = new ArrayList<>();
    // The list always holds desc, but it is only used below when desc is non-null.
    errorMsgs.add(desc);
    errorInfo.setModule(module);
    errorInfo.setScene(scene);
    errorInfo.setType(type);
    errorInfo.setSubtype(subtype);
    // The ErrorInfo description receives the class name here, while the desc text travels as the
    // stack trace list.
    errorInfo.setDesc(className);
    errorInfo.setExtras(extras);
    // A non-null desc wins over the Throwable, which is then ignored.
    if (desc != null)
      upload(errorInfo, errorMsgs, null);
    else if (errorMsg != null)
      upload(errorInfo, errorMsg, null);
    else
      upload(errorInfo, null);
  }

  /**
   * 提交一个简单的错误到服务器
   *
   * @param errorInfo     一个定义好的errorInfo，这里多想了一点，请尽量不要使用这个方法，业务不同的errorInfo是很少被复用的
   * @param errorMsgs     合并后上传的错误堆栈
   * @param customCallBack 回调接口
   */
  public static void upload(ErrorInfo errorInfo, List<String> errorMsgs, CustomErrorCallBack customCallBack) {
    boolean shoudUpload = false;
    if (checkRules(errorInfo))
      shoudUpload = true;
    // Both gates must pass: reporting open globally and a matching registered module.
    if (NonFatalErrorClient.getOpenNonfatalError() && shoudUpload) {
      new NonFatalErrorClient.ErrorBuilder(errorInfo, customCallBack)
              .withCustomStackTrace(errorMsgs)
              .build();
    }
  }

  /**
   * 提交一个简单的错误到服务器
   *
   * @param e             错误信息
   * @param customCallBack 回调接口
   */
  public static void upload(ErrorInfo errorInfo, Throwable e, CustomErrorCallBack customCallBack) {
    boolean shoudUpload = false;
    if (checkRules(errorInfo))
      shoudUpload = true;
    if (NonFatalErrorClient.getOpenNonfatalError() && shoudUpload) {
      new NonFatalErrorClient.ErrorBuilder(errorInfo, customCallBack)
              .withCustomStackTrace(e)
              .build();
    }
  }

  /**
   * Variant that attaches no custom stack trace.
   */
  public static void upload(ErrorInfo errorInfo, CustomErrorCallBack customCallBack) {
    boolean shoudUpload = false;
    if (checkRules(errorInfo))
      shoudUpload = true;
    if (NonFatalErrorClient.getOpenNonfatalError() && shoudUpload) {
      new NonFatalErrorClient.ErrorBuilder(errorInfo, customCallBack)
              .build();
    }
  }
}
