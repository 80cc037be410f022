/*
 * Gson-filled result of the token request in LoginApi. Envelope fields (request id, code, status,
 * cost) wrap a nested DataBean of profile fields. With no @SerializedName, Gson matches the
 * snake_case field names against the JSON keys by reflection, and @Keep stops shrinking from
 * renaming or removing those fields. Every field is boxed, so a key absent from the JSON stays
 * null rather than reading as zero or false.
 */
package com.calroto.android.sdk.net;

import androidx.annotation.Keep;

@Keep
public class LoginResponse {

    private String request_id;
    /**
     * Boxed, so unboxing a missing code to int without a null check throws NullPointerException.
     */
    private Integer code;
    private String status;
    /**
     * Null when the JSON has no data object. toString guards for this, and other callers must
     * check it too.
     */
    private DataBean data;
    private Integer cost;

    public Integer getCode() {
        return code;
    }

    public Integer getCost() {
        return cost;
    }

    public DataBean getData() {
        return data;
    }

    public String getRequest_id() {
        return request_id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Gson writes the fields directly and never calls these setters. They matter only to code that
     * builds or edits a response by hand.
     */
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
        // Data is rendered through DataBean.toStringJson, and the ternary avoids a
        // NullPointerException when data is absent. Here null is appended as the text null.
        return "LoginResponse{" +
                "request_id='" + request_id + '\'' +
                ", code=" + code +
                ", status='" + status + '\'' +
                ", data=" + (data == null ? null : data.toStringJson()) +
                ", cost=" + cost +
                '}';
    }

    @Keep
    public static class DataBean {

        /**
         * Ids and counts use Long or Integer, so JSON numbers map straight in and missing ones
         * stay null.
         */
        private Long user_id;
        private Long phone;
        private Integer level;
        private String industry;
        private String profession;
        private String email;
        private Integer space_count;
        private String introduction;
        private String display_name;
        private String registration;
        private Integer used_space_count;
        /**
         * Times are kept as the raw JSON strings. Nothing in this class parses or checks their
         * format.
         */
        private String expire_time;
        private String update_time;
        /**
         * Boxed Boolean flags have three states: true, false, and null when the key is absent.
         */
        private Boolean is_new;
        private Integer total_space_count;
        private Boolean switch_identity;
        /**
         * Stored exactly as received. toStringJson prints it in full with every other field.
         */
        private String token;
        private String region;

        public String getDisplay_name() {
            return display_name;
        }

        public String getEmail() {
            return email;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public String getIndustry() {
            return industry;
        }

        public String getIntroduction() {
            return introduction;
        }

        /**
         * May return null. Boolean.TRUE.equals(getIs_new()) tests it without an unboxing
         * NullPointerException.
         */
        public Boolean getIs_new() {
            return is_new;
        }

        public Integer getLevel() {
            return level;
        }

        public Long getPhone() {
            return phone;
        }

        public String getProfession() {
            return profession;
        }

        public String getRegion() {
            return region;
        }

        public String getRegistration() {
            return registration;
        }

        public Integer getSpace_count() {
            return space_count;
        }

        /**
         * Also nullable; test it the same way as getIs_new.
         */
        public Boolean getSwitch_identity() {
            return switch_identity;
        }

        public String getToken() {
            return token;
        }

        public Integer getTotal_space_count() {
            return total_space_count;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public Integer getUsed_space_count() {
            return used_space_count;
        }

        public Long getUser_id() {
            return user_id;
        }

        /**
         * Like the outer setters, these are not used by Gson deserialization.
         */
        public void setDisplay_name(String display_name) {
            this.display_name = display_name;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }

        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }

        public void setIs_new(Boolean is_new) {
            this.is_new = is_new;
        }

        public void setLevel(Integer level) {
            this.level = level;
        }

        public void setPhone(Long phone) {
            this.phone = phone;
        }

        public void setProfession(String profession) {
            this.profession = profession;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public void setRegistration(String registration) {
            this.registration = registration;
        }

        public void setSpace_count(Integer space_count) {
            this.space_count = space_count;
        }

        public void setSwitch_identity(Boolean switch_identity) {
            this.switch_identity = switch_identity;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setTotal_space_count(Integer total_space_count) {
            this.total_space_count = total_space_count;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public void setUsed_space_count(Integer used_space_count) {
            this.used_space_count = used_space_count;
        }

        public void setUser_id(Long user_id) {
            this.user_id = user_id;
        }

        /**
         * Joins every field into DataBean{key=value, ...} text. String values sit in single
         * quotes, nulls print as null, and quotes inside values are not escaped. The output is for
         * reading, not for parsing as JSON.
         */
        public String toStringJson() {
            return "DataBean{" +
                    "user_id=" + user_id +
                    ", phone=" + phone +
                    ", level=" + level +
                    ", industry='" + industry + '\'' +
                    ", profession='" + profession + '\'' +
                    ", email='" + email + '\'' +
                    ", space_count=" + space_count +
                    ", introduction='" + introduction + '\'' +
                    ", display_name='" + display_name + '\'' +
                    ", registration='" + registration + '\'' +
                    ", used_space_count=" + used_space_count +
                    ", expire_time='" + expire_time + '\'' +
                    ", update_time='" + update_time + '\'' +
                    ", is_new=" + is_new +
                    ", total_space_count=" + total_space_count +
                    ", switch_identity=" + switch_identity +
                    ", token='" + token + '\'' +
                    ", region='" + region + '\'' +
                    '}';
        }
    }
}
