/*
 * Lets a wheel picker read items from a List it wraps without copying, so later changes to that
 * list show up in the wheel.
 */
package com.ke.crashly.uploadView.adapter;

import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.List;

public class ArrayWheelAdapter<T> implements WheelAdapter {

    private List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public Object getItem(int index) {
        AppMethodBeat.i(26802);
        // Out-of-range indexes, including negative ones, return an empty String instead of
        // throwing.
        if (index >= 0 && index < items.size()) {
            Object object = items.get(index);
            AppMethodBeat.o(26802);
            return object;
        }
        AppMethodBeat.o(26802);
        return "";
    }

    @Override
    public int getItemsCount() {
        AppMethodBeat.i(26809);
        int size = items.size();
        AppMethodBeat.o(26809);
        return size;
    }

    @Override
    public int indexOf(Object o) {
        AppMethodBeat.i(26813);
        // Returns -1 when the item is absent, as the List contract requires.
        int index = items.indexOf(o);
        AppMethodBeat.o(26813);
        return index;
    }

}
