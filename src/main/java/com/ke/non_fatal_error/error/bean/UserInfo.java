/*
 * A mutable holder of three user strings, each read and written through a matching getter and
 * setter with no checks, so any field stays null until its setter is called.
 */
package com.ke.non_fatal_error.error.bean;

/**
 * User part of an error record.
 */
public class UserInfo {

    private String user_name;
    private String user_id;
    private String phone;

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
