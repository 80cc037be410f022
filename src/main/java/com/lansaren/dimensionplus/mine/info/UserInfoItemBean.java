/*
 * Holds one user-info entry: an int title, a changeable description and an editable flag. The flag
 * starts false and changes only through setEditable, which returns this so it can chain after the
 * constructor.
 */
package com.lansaren.dimensionplus.mine.info;

import androidx.annotation.Keep;

@Keep
public class UserInfoItemBean {
    private int title;
    private boolean editable;
    private String description;

    public UserInfoItemBean(int title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public int getTitle() {
        return title;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UserInfoItemBean setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }
}
