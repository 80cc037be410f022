/*
 * Row item pairing an int title with a description text and an editable flag. editable defaults to
 * false, and setEditable returns this for chaining.
 */
package com.lansaren.dimensionplus.model;

public class UserInfoItemBean{

    private int title;
    private String description;

    private boolean editable;

    public UserInfoItemBean(int title,String description){
        this.title = title;
        this.description = description;
    }

    public int getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UserInfoItemBean setEditable(boolean editable) {
        this.editable = editable;
        return this;
    }

    public boolean isEditable() {
        return editable;
    }
}
