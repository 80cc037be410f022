/* Stand-in for the Geetest OneLogin SDK (com.geetest.android:onelogin, not served by any registry): only the members the app calls. No carrier is reachable here, so the SDK never inits and one-tap login is never available. */
package com.geetest.onelogin.config;

import java.util.LinkedHashMap;
import java.util.Map;

/** The auth page's look; the stand-in keeps each setting by name. */
public class OneLoginThemeConfig {
    private final Map<String, Object[]> settings;

    private OneLoginThemeConfig(Map<String, Object[]> settings) {
        this.settings = settings;
    }

    public Object[] getSetting(String name) {
        return settings.get(name);
    }

    /**
     * Each setter only records its arguments under its own name, and a repeated call replaces the
     * earlier values. No auth page reads them, unlike the SDK, which lays out its auth page from
     * these settings.
     */
    public static class Builder {
        private final Map<String, Object[]> settings = new LinkedHashMap<>();

        private Builder put(String name, Object... values) {
            settings.put(name, values);
            return this;
        }

        public Builder setStatusBar(int color, UserInterfaceStyle style, boolean light) { return put("statusBar", color, style, light); }

        public Builder setAuthNavLayout(int color, int height, boolean translucent, boolean hidden) { return put("authNavLayout", color, height, translucent, hidden); }

        public Builder setAuthNavReturnImgView(String img, int width, int height, boolean hidden, int offsetX) { return put("authNavReturnImgView", img, width, height, hidden, offsetX); }

        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden, String webText, int webColor, int webSize) { return put("authNavTextView", text, color, size, hidden, webText, webColor, webSize); }

        public Builder setAuthBgVideoUri(String uri) { return put("authBgVideoUri", uri); }

        public Builder setAuthBGImgPath(String path) { return put("authBGImgPath", path); }

        public Builder setLogoImgView(String img, int width, int height, boolean hidden, int offsetY, int offsetYB, int offsetX) { return put("logoImgView", img, width, height, hidden, offsetY, offsetYB, offsetX); }

        public Builder setNumberView(int color, int size, int offsetY, int offsetYB, int offsetX) { return put("numberView", color, size, offsetY, offsetYB, offsetX); }

        public Builder setSlogan(boolean hidden) { return put("slogan", hidden); }

        public Builder setSloganView(int color, int size, int offsetY, int offsetYB, int offsetX) { return put("sloganView", color, size, offsetY, offsetYB, offsetX); }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY, int offsetYB, int offsetX) { return put("switchView", text, color, size, hidden, offsetY, offsetYB, offsetX); }

        public Builder setLogBtnTextView(String text, int color, int size) { return put("logBtnTextView", text, color, size); }

        public Builder setLogBtnLayout(String img, String uncheckedImg, int width, int height, int offsetY, int offsetYB, int offsetX) { return put("logBtnLayout", img, uncheckedImg, width, height, offsetY, offsetYB, offsetX); }

        public Builder setAuthBtnMultipleClick(boolean multiple) { return put("authBtnMultipleClick", multiple); }

        public Builder setPrivacyUnCheckedToastText(String text) { return put("privacyUnCheckedToastText", text); }

        public Builder setPrivacyCheckBox(String unchecked, String checked, boolean isChecked, int width, int height) { return put("privacyCheckBox", unchecked, checked, isChecked, width, height); }

        public Builder setPrivacyClauseView(int baseColor, int color, int size) { return put("privacyClauseView", baseColor, color, size); }

        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2, String name3, String url3) { return put("privacyClauseText", name1, url1, name2, url2, name3, url3); }

        public Builder setPrivacyTextView(String text1, String text2, String text3, String text4) { return put("privacyTextView", text1, text2, text3, text4); }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetYB, int offsetX, boolean center) { return put("privacyLayout", width, offsetY, offsetYB, offsetX, center); }

        /**
         * The map is copied, so setter calls on this builder after build() do not reach a config
         * that was already built.
         */
        public OneLoginThemeConfig build() { return new OneLoginThemeConfig(new LinkedHashMap<>(settings)); }
    }
}
