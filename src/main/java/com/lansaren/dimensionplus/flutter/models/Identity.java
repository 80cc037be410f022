/*
 * Holds an identity record as public fields. Every field except default_devices starts as an empty
 * string, false or -1, and @Keep stops code shrinking from removing or renaming the class.
 */
package com.lansaren.dimensionplus.flutter.models;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Identity {
    public String avatar = "";
    public boolean avatar_exist = false;
    public String biz_user_code="";
    public String biz_user_name="";
    /**
     * Ints start at -1 rather than 0, as do charge_level, sort and team_type.
     */
    public int certified_status=-1;
    public int charge_level=-1;
    public String charge_level_text="";
    public String create_time="";
    public List<Integer> default_devices;
    public String identity_code="";
    public String introduction="";
    public boolean is_biz=false;
    public boolean is_default=false;
    public boolean is_owner=false;
    public String name="";
    public boolean name_exist=false;
    public String nick_name="";
    public int sort=-1;
    public String source="";
    public int team_type=-1;
    public String text="";
    public String user_code="";
    public String user_id="";
    public String vr_template="";
}
