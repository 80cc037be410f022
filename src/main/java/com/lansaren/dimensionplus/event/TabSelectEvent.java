/*
 * Event carrying a selected tab code; isSquare is its only reader and is true only when the code
 * equals TAB_SQUARE.
 */
package com.lansaren.dimensionplus.event;

public class TabSelectEvent {
    public static final int TAB_PROJECT = 0x01;
    public static final int TAB_SQUARE = 0x02;
    public static final int TAB_PERSON = 0x03;

    private int tabType;

    public TabSelectEvent(int tab) {
        this.tabType = tab;
    }

    public boolean isSquare() {
        return tabType == TAB_SQUARE;
    }
}
