/*
 * Stand-in for the Android-PickerView wheel (com.contrarywind:wheelview), which no registry serves.
 * Only the members the app calls.
 */
package com.contrarywind.listener;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
