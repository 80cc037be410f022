/*
 * Serializable data holder for a mini program's id, page path, title, description, cover URL,
 * fallback web URL and type; @Keep stops code shrinking from removing or renaming it.
 */
package com.lansaren.android.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MiniProgramModel implements Serializable {
    public String userName = "";
    public String path = "";
    public String title = "";
    public String desc = "";
    public String thumbUrl = "";
    public String webUrl = "";
    public int miniprogramType;

    /**
     * Delegates with empty strings and type 0, so no String field is null after default
     * construction.
     */
    public MiniProgramModel() {
        this("", "", "", "", "", 0, "");
    }

    /**
     * The argument order differs from the field order: miniprogramType comes before webUrl.
     */
    public MiniProgramModel(String userName,//小程序原始id
                            String path,//小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                            String title,//小程序title
                            String desc,//小程序描述
                            String thumbUrl,//小程序封面，链接类型的 icon url。
                            int miniprogramType,//小程序版本
                            String webUrl//兼容低版本的网页链接
    ) {
        this.userName = userName;
        this.path = path;
        this.title = title;
        this.desc = desc;
        this.thumbUrl = thumbUrl;
        this.webUrl = webUrl;
        this.miniprogramType = miniprogramType;
    }
}
