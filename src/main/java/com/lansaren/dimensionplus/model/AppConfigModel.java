/*
 * Gson-mapped app configuration: top-level flags plus nested groups for invitation, feature
 * switches, one-tap login and third-party login. @SerializedName ties each Java field to its JSON
 * key, and @Keep on every class stops shrinking from renaming or removing the fields Gson fills by
 * reflection. Each class's toString lists its fields, and the outer one nests the inner objects'
 * own toString output, printing "null" for a missing group.
 */
package com.lansaren.dimensionplus.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

@Keep
public class AppConfigModel {

    @SerializedName("is_new_guide")
    public boolean isNewGuide;

    @SerializedName("is_open_app")
    public boolean isOpenApp;
    public Invitation invitation;

    /**
     * The JSON key is a Java keyword, so the field takes another name and the annotation maps the
     * key to it.
     */
    @SerializedName("switch")
    public Switch switchConfig;

    /**
     * Maps the JSON key oneLogin to the field named ongLogin; code must use the field name as
     * spelled here.
     */
    @SerializedName("oneLogin")
    public OneLogin ongLogin;

    /**
     * Has no annotation, so by default Gson matches it against the JSON key thirdPartyLogin by
     * field name.
     */
    public ThirdPartyLogin thirdPartyLogin;


    @Keep
    public static class ThirdPartyLogin {
        @SerializedName("uri")
        public String uri;

        @SerializedName("redirect_type")
        public String redirectType;

        @Override
        public @NotNull String toString() {
            return "ThirdPartyLogin{" +
                    "uri='" + uri + '\'' +
                    ", redirectType='" + redirectType + '\'' +
                    '}';
        }
    }

    @Keep
    public static class OneLogin {
        @SerializedName("uri")
        public String uri;

        @SerializedName("appId")
        public String appId;

        @Override
        public @NotNull String toString() {
            return "OneLogin{" +
                    "uri='" + uri + '\'' +
                    ", appId='" + appId + '\'' +
                    '}';
        }
    }

    @Keep
    public static class Switch {
        @SerializedName("isLocalPano")
        public boolean isLocalPano;

        /**
         * This flag is a boolean that sits beside the outer thirdPartyLogin object; both share a
         * key name at different levels of the JSON.
         */
        @SerializedName("thirdPartyLogin")
        public boolean thirdPartyLogin;

        // 默认为false
        @SerializedName("isCanRelocation")
        public boolean isCanRelocation = false;

        @Override
        public @NotNull String toString() {
            return "Switch{" +
                    "isLocalPano=" + isLocalPano +
                    ", thirdPartyLogin=" + thirdPartyLogin +
                    ", isCanRelocation=" + isCanRelocation +
                    '}';
        }
    }

    @Keep
    public static class Invitation {
        @SerializedName("monitor_clipboard")
        public boolean monitorClipboard;

        /**
         * Held as a double, so an integer id such as 12 prints as 12.0 in toString.
         */
        @SerializedName("activity_id")
        public double activityId;

        @SerializedName("code_regular")
        public String codeRegular;

        @Override
        public @NotNull String toString() {
            return "Invitation{" +
                    "monitorClipboard=" + monitorClipboard +
                    ", activityId=" + activityId +
                    ", codeRegular='" + codeRegular + '\'' +
                    '}';
        }
    }

    @Override
    public @NotNull String toString() {
        return "AppConfigModel{" +
                "isNewGuide=" + isNewGuide +
                ", isOpenApp=" + isOpenApp +
                ", invitation=" + invitation +
                ", switchConfig=" + switchConfig +
                ", ongLogin=" + ongLogin +
                ", thirdPartyLogin=" + thirdPartyLogin +
                '}';
    }
}
