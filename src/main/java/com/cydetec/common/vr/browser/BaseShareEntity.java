/*
 * Carries the data for one share action: the article title, link, head image and description, plus
 * SMS text, mini-program id and path, image data, channel, type, success callback URLs and
 * tracking fields. It is Serializable and read by Gson, where the description field maps to the
 * JSON key articleDiscription. The on-screen View linked to the share is held only through a
 * transient WeakReference, so Java serialization skips it and the View can still be garbage
 * collected. The four core fields can be read through two getter names each, for example getTitle
 * and getArticleTitle.
 */
package com.cydetec.common.vr.browser;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class BaseShareEntity implements Serializable {

    /**
     * The fixed serialVersionUID keeps stored instances readable for as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -5256704943567100512L;
    /**
     * 文章标题
     */
    private String articleTitle;
    /**
     * 文章链接
     */
    private String requestUrl;
    /**
     * 文章头图
     */
    private String headImageUrl;
    /**
     * 文章描述
     */
    @SerializedName("articleDiscription")
    private String articleDescription;
    /**
     * 短信内容
     */
    private String smsContent;
    /**
     * 微信小程序原始ID
     */
    private String miniProgramId;
    /**
     * 微信小程序路径
     */
    private String miniProgramPath;
    /**
     * 图片分享点资源数据
     */
    private String imageData;
    /**
     * 分享渠道
     */
    private String channel;
    /**
     * 分享类型
     */
    private int shareType;
    /**
     * 分享成功回调url
     */
    private List<String> shareSuccessUrl;
    /**
     * 分享上报需要的相关数据
     */
    private String shareTrack;
    /**
     * 分享上报需要的图片资源
     */
    private String shareImageSource;
    /**
     * transient keeps the view out of Java serialization and out of Gson's default output; because
     * it is a WeakReference, getView can return null once the View is collected.
     */
    @com.cydetec.common.vr.browser.annotation.Exclude
    private transient WeakReference<View> view;

    /**
     * Leaves every String and the list null and shareType 0; Gson uses this constructor, and
     * callers can build an instance through the setters.
     */
    public BaseShareEntity() {
    }

    /**
     * Sets only the four core fields; all the others stay null or 0.
     */
    public BaseShareEntity(String title, String requestUrl, String headImageUrl,
                           String articleDescription) {
        this.articleTitle = title;
        this.requestUrl = requestUrl;
        this.headImageUrl = headImageUrl;
        this.articleDescription = articleDescription;
    }

    /**
     * Sets the SMS text and the mini-program id and path on top of the four core fields.
     */
    public BaseShareEntity(String articleTitle, String requestUrl, String headImageUrl,
                           String articleDescription,
                           String smsContent, String miniProgramId, String miniProgramPath) {
        this.articleTitle = articleTitle;
        this.requestUrl = requestUrl;
        this.headImageUrl = headImageUrl;
        this.articleDescription = articleDescription;
        this.smsContent = smsContent;
        this.miniProgramId = miniProgramId;
        this.miniProgramPath = miniProgramPath;
    }

    /**
     * getTitle, getWebUrl, getImageUrl and getDescription return the same fields as
     * getArticleTitle, getRequestUrl, getHeadImageUrl and getArticleDescription.
     */
    public String getTitle() {
        return articleTitle;
    }

    public String getWebUrl() {
        return requestUrl;
    }

    public String getImageUrl() {
        return headImageUrl;
    }

    public String getDescription() {
        return articleDescription;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this entity too.
     */
    public List<String> getShareSuccessUrl() {
        return shareSuccessUrl;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public String getShareImageSource() {
        return shareImageSource;
    }

    public void setShareImageSource(String shareImageSource) {
        this.shareImageSource = shareImageSource;
    }

    /**
     * Keeps the caller's list reference as it is.
     */
    public void setShareSuccessUrl(List<String> shareSuccessUrl) {
        this.shareSuccessUrl = shareSuccessUrl;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    public String getShareTrack() {
        return shareTrack;
    }

    public void setShareTrack(String shareTrack) {
        this.shareTrack = shareTrack;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getImageData() {
        return imageData;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getArticleDescription() {
        return articleDescription;
    }

    public void setArticleDescription(String articleDescription) {
        this.articleDescription = articleDescription;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * A null argument is wrapped too; getView then returns null, the same as after the View has
     * been collected.
     */
    public void setView(View view) {
        this.view = new WeakReference<>(view);
    }

    public View getView() {
        // The field is null if setView was never called or after deserialization, because it is
        // transient; that case, a null view and a collected View all give null.
        return this.view == null ? null : this.view.get();
    }

    @Override
    public String toString() {
        // Prints only the four core fields, under the label SharePublicEntity.
        return "SharePublicEntity{" +
                "articleTitle='" + articleTitle + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", articleDescription='" + articleDescription + '\'' +
                '}';
    }
}
