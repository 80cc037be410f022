package com.ke.non_fatal_error.error.bean;

import com.ke.non_fatal_error.error.CustomErrorCallBack;
import java.util.List;

/**
 * The body of one non-fatal error upload: the shared fields and the error records. mCallback only receives the result and is not sent.
 */
public class CustomDataWrapper extends CustomErrorParams {

    private List<CustomErrorItemData> data;

    public transient CustomErrorCallBack mCallback;

    public CustomDataWrapper(List<CustomErrorItemData> data) {
        this.data = data;
    }

    public CustomDataWrapper(List<CustomErrorItemData> data, CustomErrorCallBack callback) {
        this.data = data;
        this.mCallback = callback;
    }

    public List<CustomErrorItemData> getData() {
        return data;
    }

    public void setData(List<CustomErrorItemData> data) {
        this.data = data;
    }
}
