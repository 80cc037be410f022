/*
 * Lazily created single instance holding the Metropolis Black typeface from the app assets; Holder
 * delays construction and the asset load until the first getInstance call, which needs the
 * application context ready.
 */
package com.melsatra.sdk.ui.player.widget.text.font;

import android.graphics.Typeface;

import com.melsatra.sdk.util.ApplicationContextUtils;

public class FontMetropolisBlack extends TextFont {

    private static class Holder {
        private static FontMetropolisBlack INSTANCE = new FontMetropolisBlack();
    }

    private FontMetropolisBlack() {
    }

    public static FontMetropolisBlack getInstance() {
        return Holder.INSTANCE;
    }

    private Typeface sTypeface;

    @Override
    public Typeface getTypeface() {
        return sTypeface;
    }

    {
        // Runs once, since only Holder calls the private constructor.
        sTypeface = Typeface.createFromAsset(ApplicationContextUtils.getApplicationContext().getAssets(), "font/Metropolis-Black.otf");
    }

}
