/*
 * Holds the envelope fields shared by gateway responses, a request id, numeric code, status text
 * and cost, with plain getters and setters used by subclasses such as SdkConfig.
 */
package com.calroto.android.api.response;

public class BaseResponse {

    public String request_id;
    public int code;
    public String status;
    public int cost;

    public int getCode() {
        return code;
    }

    public int getCost() {
        return cost;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
