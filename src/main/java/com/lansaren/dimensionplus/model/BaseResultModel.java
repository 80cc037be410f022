/*
 * Serializable generic holder pairing a typed data payload with code, request_id and status
 * fields.
 */
package com.lansaren.dimensionplus.model;

import java.io.Serializable;

public class BaseResultModel<T> implements Serializable {
    public int code;
    public T data;
    public String request_id;
    public String status;
}
