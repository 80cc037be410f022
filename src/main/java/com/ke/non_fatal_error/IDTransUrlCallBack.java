package com.ke.non_fatal_error;

/**
 * Receives the address under which a reported error can be looked up by its id.
 */
public interface IDTransUrlCallBack {
    void onUrlResponse(String transUrl);
}
