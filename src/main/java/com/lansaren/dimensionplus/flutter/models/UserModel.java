/*
 * Holds a user's profile and session details as public fields. Strings default to empty, booleans
 * to false and ints to -1, and @Keep stops code shrinking from removing or renaming the class.
 */
package com.lansaren.dimensionplus.flutter.models;

import androidx.annotation.Keep;

@Keep
public class UserModel {
    public String bind_url = "";
    public String display_name = "";
    public String industry_text = "";
    public String introduction = "";
    public boolean is_allow_to_switch = false;
    public boolean is_new = false;
    public int level = -1;
    public String level_text = "";
    public String new_bind_url = "";
    public String phone = "";
    public String profession_text = "";
    public int space_count = -1;
    public String token = "";
    public int total_space_count = -1;
    public String user_id = "";
}
