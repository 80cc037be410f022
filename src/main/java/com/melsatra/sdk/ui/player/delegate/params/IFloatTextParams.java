/*
 * Exposes floating text entries, which callers can both read and replace as a whole list, together
 * with the screen ratio.
 */
package com.melsatra.sdk.ui.player.delegate.params;

import com.melsatra.sdk.ui.player.widget.text.FloatTextData;

import java.util.List;

public interface IFloatTextParams {

    List<FloatTextData> getFloatTextDataList();

    void setFloatTextDataList(List<FloatTextData> floatTextDataList);

    int[] getScreenRatio();

}
