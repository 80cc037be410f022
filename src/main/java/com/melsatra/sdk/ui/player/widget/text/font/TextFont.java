/*
 * Common type for the font singletons, each supplying one Typeface.
 */
package com.melsatra.sdk.ui.player.widget.text.font;

import android.graphics.Typeface;

public abstract class TextFont {

    public abstract Typeface getTypeface();

}
