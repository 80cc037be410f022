/*
 * Lazily created single instance holding the League Gothic typeface from the app assets; the
 * Holder class defers construction, and with it the asset load, until the first getInstance call,
 * when the application context must be available.
 */
package com.melsatra.sdk.ui.player.widget.text.font;

import android.graphics.Typeface;

import com.melsatra.sdk.util.ApplicationContextUtils;

public class FontLeagueGothicRegular extends TextFont {

    private static class Holder {
        private static FontLeagueGothicRegular INSTANCE = new FontLeagueGothicRegular();
    }

    private FontLeagueGothicRegular() {
    }

    public static FontLeagueGothicRegular getInstance() {
        return Holder.INSTANCE;
    }

    private Typeface sTypeface;

    @Override
    public Typeface getTypeface() {
        return sTypeface;
    }

    {
        // Runs once, since the private constructor is reached only through Holder.
        sTypeface = Typeface.createFromAsset(ApplicationContextUtils.getApplicationContext().getAssets(), "font/LeagueGothic-Regular.otf");
    }

}
