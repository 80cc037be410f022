package com.melsatra.sdk.util;

/**
 * System helpers of the SDK's frameworks layer. Only the dp conversion its views and delegates use
 * is here; it reads the display density of the application set through ApplicationContextUtils.
 */
public class FrameworksSystemUtils {

    /**
     * Converts dp to whole pixels, rounded to the nearest pixel.
     */
    public static int dp2px(float dp) {
        float density = ApplicationContextUtils.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
