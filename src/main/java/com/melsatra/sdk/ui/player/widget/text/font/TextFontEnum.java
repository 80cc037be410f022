/*
 * Lists the selectable overlay fonts, each with a fixed index equal to its position.
 */
package com.melsatra.sdk.ui.player.widget.text.font;

public enum TextFontEnum {

    FONT_LEAGUE_GOTHIC_REGULAR(0),
    FONT_METROPOLIS_BLACK(1),
    FONT_PLAY_FAIR_DISPLAY_BOLD_ITALIC(2),
    ;

    private int mIndex;

    TextFontEnum(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

}
