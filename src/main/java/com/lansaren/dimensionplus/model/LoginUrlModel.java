/*
 * Holds a single login URL string, with accessors named after the snake-case field and a toString
 * that prints it.
 */
package com.lansaren.dimensionplus.model;

import androidx.annotation.Keep;

@Keep
public class LoginUrlModel {

    public String login_url;

    public String getLogin_url() {
        return login_url;
    }

    public void setLogin_url(String login_url) {
        this.login_url = login_url;
    }

    @Override
    public String toString() {
        return "LoginUrlModel{" +
                "login_url='" + login_url + '\'' +
                '}';
    }
}
