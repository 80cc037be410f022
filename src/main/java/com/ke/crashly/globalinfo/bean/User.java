/*
 * Holds the logged-in user part of one Infos record. Its four strings are null until set.
 */
package com.ke.crashly.globalinfo.bean;

/**
 * The logged-in user of the device info report.
 */
public class User {

    private String phone;
    /**
     * The ids and name are plain strings, so numeric ids are kept as text.
     */
    private String user_id;
    private String user_name;
    private String employee_id;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public void setEmployee_id(String employee_id) {
        this.employee_id = employee_id;
    }

}
