/*
 * Lazily created single instance holding the Playfair Display bold italic typeface from the app
 * assets; Holder delays construction and the asset load until the first getInstance call, which
 * needs the application context ready.
 */
package com.melsatra.sdk.ui.player.widget.text.font;

import android.graphics.Typeface;

import com.melsatra.sdk.util.ApplicationContextUtils;

public class FontPlayfairDisplayBoldItalic extends TextFont {

    private static class Holder {
        private static FontPlayfairDisplayBoldItalic INSTNCE = new FontPlayfairDisplayBoldItalic();
    }

    private FontPlayfairDisplayBoldItalic() {
    }

    public static FontPlayfairDisplayBoldItalic getInstance() {
        return Holder.INSTNCE;
    }

    private Typeface sTypeface;

    @Override
    public Typeface getTypeface() {
        return sTypeface;
    }

    {
        // Runs once, since only Holder calls the private constructor.
        sTypeface = Typeface.createFromAsset(ApplicationContextUtils.getApplicationContext().getAssets(), "font/PlayfairDisplay-BoldItalic.ttf");
    }

}
