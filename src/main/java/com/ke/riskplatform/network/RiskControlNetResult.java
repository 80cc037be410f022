/*
 * Describes a risk control response: the base code and message, the identifiers uuid and riskUuid,
 * a degrade flag, and data carrying a list of front dispose results plus free-form extData. Each
 * FrontDisposeResult names a disposeType to be matched against the DISPOSE_TYPE constants. The
 * nested classes give the payload shapes for SMS verification, dialog templates, slide picture
 * captcha and face verification. @Keep on these classes stops code shrinking from removing or
 * renaming them, so their fields keep their declared names.
 */
package com.ke.riskplatform.network;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

//风控请求的网络结果对象
@Keep
public class RiskControlNetResult extends RiskBaseNetResult {
    public RiskControlData data;
    public String uuid;
    public String riskUuid;
    public boolean degrade;



    @Keep
    public static class RiskControlData {
        public List<FrontDisposeResult> frontDisposeResult; //处置方式
        /**
         * Values are typed Object, so callers must check and cast each entry before using it.
         */
        public Map<String, Object> extData;
    }

    @Keep
    public static class FrontDisposeResult {
        /**
         * disposeType holds these exact strings, so a match needs equals against one of the
         * constants; any other value matches none of them.
         */
        public final static String DISPOSE_TYPE_1001 = "DisposeSDK1001";
        public final static String DISPOSE_TYPE_1002 = "DisposeSDK1002";
        public final static String DISPOSE_TYPE_1003 = "DisposeSDK1003";
        public final static String DISPOSE_TYPE_1004 = "DisposeSDK1004";
        public final static String DISPOSE_TYPE_1007 = "DisposeSDK1007";

        public String disposeType;

        public String strategyCode;

        /**
         * String result of one dispose step, separate from the list of the same name in
         * RiskControlData.
         */
        public String frontDisposeResult;

        /**
         * Because it starts as true, a result that never sets this field is counted as successful.
         */
        public boolean frontDisposeSuccess = true; //表示结果成功与否，先默认为true

        //防止方法混淆
        @Keep
        public static class FrontDisposeMessageVerificationCode {
            public String phone; // 手机号
            public String encryptPhone; //加密手机号
            public String sceneId; //场景id
        }

        //防止方法混淆
        @Keep
        public static class FrontDisposeDialogTemplate {
            public String templateType;
            /**
             * Its title and content strings and its buttons list are what is shown in the dialog.
             */
            public TemplateBody templateBody;//模板内容
            public static class TemplateBody {
                public String title; //标题
                public String content; //内容
                public List<Button> buttons; //按钮数据

                @Keep  //防止代码混淆不可用
                public static class Button {
                    /**
                     * Each button pairs the label text shown to the user with the value reported
                     * when it is chosen.
                     */
                    public String name; //按钮文案
                    public String value; //按钮值
                }
            }

        }


        //防止方法混淆
        @Keep
        public static class FrontDisposePictureCaptchaSlide {
            public String sceneId;
        }

        @Keep
        public static class FrontDisposeFaceVerification {
            public String guidePictureUrl; // 引导页图片地址
            public String guideTitle; // 文案
            public String guideContent; // 文案
            public String tips; // 文案
            public String ucid;
            public String bizCode;
        }
    }

}
