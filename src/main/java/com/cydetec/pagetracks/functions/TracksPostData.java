package com.cydetec.pagetracks.functions;

import com.cydetec.pagetracks.operator.TracksParams;

import java.util.List;

/**
 * The JSON body of one page-track upload: shared parameters and the records.
 */
public class TracksPostData<T> {
    public TracksParams params;
    public List<T> data;
}
