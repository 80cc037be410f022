/*
 * Pairs a segment index with a position inside that segment, held in public mutable fields.
 */
package com.melsatra.sdk.ui.player.project;

public class SrcPosition {
    // 片段索引
    public int mIndex;
    // 该片段的位置
    public long mPosition;

    public SrcPosition(int index, long position) {
        mIndex = index;
        mPosition = position;
    }
}
