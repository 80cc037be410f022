/*
 * Login response model that holds identity and profile strings plus two switching flags and
 * exposes them only through getters. toUserModel copies these values into a new UserModel,
 * renaming the flags on the way.
 */
package com.lansaren.dimensionplus.model;

import androidx.annotation.Keep;

@Keep
public class LoginUserModel {

    private String user_id;
    private String token;
    private String avatar;
    private String email;
    private String display_name;
    private String introduction;

    /**
     * Starts true when constructed, unlike switchIdentity, which starts false.
     */
    private boolean allowToSwitch = true;

    private boolean switchIdentity;

    public String getAvatar() {
        return avatar;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getEmail() {
        return email;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }


    public boolean isAllowToSwitch() {
        return allowToSwitch;
    }

    public boolean isSwitchIdentity() {
        return switchIdentity;
    }

    @Override
    public String toString() {
        return "LoginUserModel{" +
                "user_id='" + user_id + '\'' +
                ", token='" + token + '\'' +
                ", avatar='" + avatar + '\'' +
                ", email='" + email + '\'' +
                ", display_name='" + display_name + '\'' +
                ", introduction='" + introduction + '\'' +
                ", allowToSwitch=" + allowToSwitch +
                ", switchIdentity=" + switchIdentity +
                '}';
    }

    /**
     * The avatar is not copied, so the result keeps UserModel's initial avatarUrl. allowToSwitch
     * goes to is_allow_to_switch and switchIdentity goes to switchIdentityEnable.
     */
    public UserModel toUserModel() {
        UserModel model = new UserModel();
        model.user_id = this.user_id;
        model.display_name = this.display_name;
        model.token = this.token;
        model.is_allow_to_switch = this.allowToSwitch;
        model.switchIdentityEnable = this.switchIdentity;
        model.email = this.email;
        model.introduction = this.introduction;
        return model;
    }
}
