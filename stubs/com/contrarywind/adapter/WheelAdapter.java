/*
 * Stand-in for the Android-PickerView wheel (com.contrarywind:wheelview), which no registry serves.
 * Only the members the app calls.
 */
package com.contrarywind.adapter;

public interface WheelAdapter<T> {
    int getItemsCount();

    T getItem(int index);
}
