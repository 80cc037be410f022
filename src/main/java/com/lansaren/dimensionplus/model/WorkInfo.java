/*
 * Serializable pair of a bound flag and a title picture URL. Gson fills it as SearchResultModel's
 * work_info, and because the field names already match the snake_case keys, no SerializedName
 * annotation is needed.
 */
package com.lansaren.dimensionplus.model;

import java.io.Serializable;

public class WorkInfo implements Serializable {

    private boolean is_bound;
    private String title_picture_url;

    public boolean isIs_bound() {
        return is_bound;
    }

    public void setIs_bound(boolean is_bound) {
        this.is_bound = is_bound;
    }

    public String getTitle_picture_url() {
        return title_picture_url;
    }

    public void setTitle_picture_url(String title_picture_url) {
        this.title_picture_url = title_picture_url;
    }
}
