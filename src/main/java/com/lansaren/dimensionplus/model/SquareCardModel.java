/*
 * Content item for one square card, which Gson fills with title, style, introduction, cover and
 * resource links with their checksums, author, likes, tags, an open ext map and a video URL.
 * getDataStyle turns the style string into a CardItem data style through CardStyleHelper, and
 * toString prints indented JSON through fastjson.
 */
package com.lansaren.dimensionplus.model;

import com.alibaba.fastjson.JSON;
import com.google.gson.annotations.SerializedName;
import com.lansaren.dimensionplus.adapter.CardItem;
import com.lansaren.dimensionplus.card.CardStyleHelper;

import java.util.List;
import java.util.Map;

/**
 * 方形大卡片
 */
public class SquareCardModel implements CardItem {

    public String title;
    /**
     * Raw style text from the JSON; it is mapped to a data style on each getDataStyle call, not
     * stored in mapped form.
     */
    public String style;

    public String introduction;
    /**
     * 封面链接
     */
    @SerializedName("title_picture_url")
    public String titlePictureUrl;
    /**
     * 封面资源md5
     */
    @SerializedName("title_picture_checksum")
    public String titlePictureChecksum;

    /**
     * 资源链接
     */
    public String link;
    /**
     * 资源链接md5
     */
    @SerializedName("link_checksum")
    public String linkChecksum;
    /**
     * 作者
     */
    public String author;
    /**
     * 作者头像
     */
    @SerializedName("author_img")
    public String authorImgUrl;
    /**
     * 点赞数量
     */
    public int likes;
    /**
     * 标签
     */
    public List<String> tags;
    /**
     * 扩展字段
     */
    public Map<String, Object> ext;

    @SerializedName("video_url")
    public String videoUrl;

    public String getTitle() {
        return title;
    }

    public String getStyle() {
        return style;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getTitlePictureUrl() {
        return titlePictureUrl;
    }

    public String getTitlePictureChecksum() {
        return titlePictureChecksum;
    }

    public String getLink() {
        return link;
    }

    public String getLinkChecksum() {
        return linkChecksum;
    }

    public String getAuthor() {
        return author;
    }

    public int getLikes() {
        return likes;
    }

    public List<String> getTags() {
        return tags;
    }

    public Map<String, Object> getExt() {
        return ext;
    }

    public String getAuthorImgUrl() {
        return authorImgUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    @Override
    public int getDataStyle() {
        // The mapping for unknown or null style strings is decided by CardStyleHelper.toDataStyle.
        return CardStyleHelper.toDataStyle(style);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this, true);
    }
}
