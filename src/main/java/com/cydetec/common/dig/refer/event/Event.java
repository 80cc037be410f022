/*
 * Base for tracked events. post builds a DigPostItemData from the product id, the event id, the
 * subclass's event type and the current top UI code. It then files that record in PageClient's
 * page history and attaches a ref pointing to the referring click.
 */
package com.cydetec.common.dig.refer.event;

import androidx.annotation.NonNull;

import com.cydetec.common.dig.DigPostItemData;
import com.cydetec.common.dig.refer.page.PageClient;
import com.cydetec.common.dig.refer.page.PageUICode;

public abstract class Event {
    private String pid;
    private String evt;


    public Event(String pid, String evt) {
        this.pid = pid;
        this.evt = evt;
    }

    public void post(){
        DigPostItemData data = new DigPostItemData();
        data.setProductId(this.pid);
        data.setUiCode(PageUICode.getDigUICode());

        data.setEventId(this.evt);
        data.event = getEventType();

        PageClient.collectAndAnalysisData(data);

        PageClient.setRefer(data);
    }

    /** pv点击事件返回不同的enent类型*/
    @NonNull
    public abstract String getEventType();
}
