/*
 * Gson-filled result of LoginApi.getUrl. It has the same envelope fields as LoginResponse around a
 * DataBean that holds one login_url string. Gson matches the snake_case names, @Keep keeps them
 * through shrinking, and boxed types leave absent keys null.
 */
package com.calroto.android.sdk.net;

import androidx.annotation.Keep;

@Keep
public class LoginUrlResponse {

    private String request_id;
    private Integer code;
    private String status;
    private DataBean data;
    private Integer cost;

    public Integer getCode() {
        return code;
    }

    public Integer getCost() {
        return cost;
    }

    /**
     * Null when the JSON has no data object, so check it before calling getLogin_url.
     */
    public DataBean getData() {
        return data;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getStatus() {
        return status;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Unlike LoginResponse, data is concatenated directly. This calls DataBean.toString, or
        // prints null with no separate guard.
        return "LoginUrlResponse{" +
                "request_id='" + request_id + '\'' +
                ", code=" + code +
                ", status='" + status + '\'' +
                ", data=" + data +
                ", cost=" + cost +
                '}';
    }

    /**
     * Static and kept, so Gson can create it by reflection without an outer instance.
     */
    @Keep
    public static class DataBean {

        private String login_url;

        public String getLogin_url() {
            return login_url;
        }

        public void setLogin_url(String login_url) {
            this.login_url = login_url;
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "login_url='" + login_url + '\'' +
                    '}';
        }
    }
}
