/*
 * One page in the history: its UI code, the code of the page it was reached from, and its events
 * stored newest first in a synchronized list.
 */
package com.cydetec.common.dig.refer.page;

import com.cydetec.common.dig.DigPostItemData;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PageItem {
    public List<DigPostItemData> list;
    public String uicode;

    /**
     * refUICode在页面创建或newIntent的pv时确定
     * 用来找Reference到的项
     */
    public String refUICode;

    public PageItem(String uicode) {
        this.uicode = uicode;
        list = Collections.synchronizedList(new LinkedList<DigPostItemData>());

    }

    public void addFirst(DigPostItemData itemData) {
        if (itemData == null) {
            return;
        }

        // Inserting at index 0 keeps the newest event first, so getFirst gives the latest event
        // and getLast the oldest.
        list.add(0, itemData);
    }

    public DigPostItemData getFirst() {
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public DigPostItemData getLast() {
        if (list.size() > 0) {
            return list.get(list.size() - 1);
        }
        return null;
    }

    public void updateRefUICode(String uicode) {
        this.refUICode = uicode;
    }
}
