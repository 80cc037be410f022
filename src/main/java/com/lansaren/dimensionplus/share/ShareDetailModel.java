/*
 * Gson-mapped share payload whose field names match the JSON keys, with nested static classes for
 * the share, VR, live and Weibo sections. The mini_program key may arrive as an object or, on
 * failure, as an empty string. To handle both forms, MiniProgram doubles as its own TypeAdapter
 * and turns the string form into null. @Keep holds the names so reflection-based mapping still
 * finds them after code shrinking.
 */
package com.lansaren.dimensionplus.share;

import androidx.annotation.Keep;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.lansaren.android.model.LinkInfo;

import java.io.IOException;
import java.util.List;

@Keep
public class ShareDetailModel {

    public ShareConfig share_config;
    public VrConfig vr_config;
    public String resource_code;
    public String work_code;
    public long custom_id;
    public String share_picture_url;
    public String title;
    public String sub_title;
    public LinkInfo link_info;
    public String vr_url;
    public boolean access_password_show;
    public boolean access_control_switch;
    public String vr_unbranded_link_url;
    public VrLive vr_live;
    public WeiboShareConfig weibo_share_config;
    public String name;
    public List<String> share_items;
    //mini_program 如果获取失败会返回一个空字符串
    @JsonAdapter(MiniProgram.class)
    public MiniProgram mini_program = null;

    @Keep
    public static class MiniProgram extends TypeAdapter {

        public String hd_image_url;
        public String image_url;
        public String description;
        public String url;
        public String path;
        public String title;
        public int type;
        public String user_name;

        @Override
        public void write(JsonWriter out, Object value) throws IOException {

        }

        @Override
        public Object read(JsonReader in) throws IOException {
            MiniProgram miniProgram = new MiniProgram();
            try {
                // nextString succeeds for a string or number token, and that form yields null. An
                // object token makes it throw IllegalStateException without consuming the token,
                // so beginObject below can still read it.
                String s = in.nextString();
                return s.equals("") ? null : null;
            } catch (IllegalStateException e) {
                in.beginObject();
                // Copies the known keys, reading type as an int, and skips the value of any other
                // key so extra server fields don't break parsing; endObject must follow to leave
                // the reader after the object.
                while (in.hasNext()) {
                    String name = in.nextName();
                    switch (name) {
                        case "hd_image_url":
                            miniProgram.hd_image_url = in.nextString();
                            break;
                        case "image_url":
                            miniProgram.image_url = in.nextString();
                            break;
                        case "description":
                            miniProgram.description = in.nextString();
                            break;
                        case "url":
                            miniProgram.url = in.nextString();
                            break;
                        case "path":
                            miniProgram.path = in.nextString();
                            break;
                        case "title":
                            miniProgram.title = in.nextString();
                            break;
                        case "type":
                            miniProgram.type = in.nextInt();
                            break;
                        case "user_name":
                            miniProgram.user_name = in.nextString();
                            break;
                        default:
                            in.skipValue();
                            break;
                    }
                }
                in.endObject();
            }
            return miniProgram;
        }
    }

    @Keep
    public static class ShareConfig {

        public String title_prefix;
        public String description;
        public String picture_url;
        public String mini_program_picture_url;
    }

    @Keep
    public static class VrConfig {

        public String ac_type;
        public String ac_pwd;
    }

    @Keep
    public static class VrLive {

        public String url;
        public String content;
    }

    @Keep
    public static class WeiboShareConfig {

        public String content;
        public String vr_url;
        public String panorama_url;
    }
}
