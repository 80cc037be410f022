/*
 * Maps a TextFontEnum constant to its font singleton through a static method only.
 */
package com.melsatra.sdk.ui.player.widget.text.font;

public class TextFontCreator {

    private TextFontCreator() {
    }

    /**
     * A constant without its own case falls back to League Gothic; a null argument throws
     * NullPointerException from the switch.
     */
    public static TextFont getTextFont(TextFontEnum tfe) {
        switch (tfe) {
        case FONT_LEAGUE_GOTHIC_REGULAR:
            return FontLeagueGothicRegular.getInstance();
        case FONT_METROPOLIS_BLACK:
            return FontMetropolisBlack.getInstance();
        case FONT_PLAY_FAIR_DISPLAY_BOLD_ITALIC:
            return FontPlayfairDisplayBoldItalic.getInstance();
        default:
            return FontLeagueGothicRegular.getInstance();
        }
    }

}
