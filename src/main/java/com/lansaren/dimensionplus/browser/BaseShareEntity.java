/*
 * Share payload passed between the page and native code: HybridBridge builds it from page JSON and
 * hands it to BaseJsBridgeCallBack.share. The same object can cross component boundaries either by
 * Java serialization or by Parcel. On the Parcel path, writeToParcel and the Parcel constructor
 * must handle the fields in one fixed order. Several getters are aliases: getTitle, getWebUrl,
 * getImageUrl and getDescription read the same fields as their longer-named counterparts, so one
 * setter changes both.
 */
package com.lansaren.dimensionplus.browser;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class BaseShareEntity implements Serializable, Parcelable {
    /**
     * Fixed serialization version; changing it makes instances serialized under the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = -5256704943567100512L;
    private String articleTitle;
    private String requestUrl;
    private String headImageUrl;
    /**
     * Gson reads and writes this field under the key articleDiscription, so page JSON must use
     * that spelling; a key spelled articleDescription leaves the field null.
     */
    @SerializedName("articleDiscription")
    private String articleDescription;

    //扩展字段
    private String smsContent;
    private String channel;
    private List<String> shareSuccessUrl;
    private String miniProgramId;
    private String miniProgramPath;
    private String shareImageSource;
    private String shareTrack;
    private int shareType;
    private String imageData;
    private String sharePictureUrl;
    /**
     * Starts as an empty list only for objects built by the two field constructors; setShareItems
     * and the Parcel constructor can replace it with null.
     */
    private List<String> shareItems = new ArrayList<>();

    public String getArticleTitle() {
        return articleTitle;
    }

    public String getTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getWebUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getImageUrl() {
        return headImageUrl;
    }

    public String getArticleDescription() {
        return articleDescription;
    }

    public void setArticleDescription(String articleDescription) {
        this.articleDescription = articleDescription;
    }

    public String getDescription() {
        return articleDescription;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }

    public void setMiniProgramId(String miniProgramId) {
        this.miniProgramId = miniProgramId;
    }

    public String getMiniProgramPath() {
        return miniProgramPath;
    }

    public void setMiniProgramPath(String miniProgramPath) {
        this.miniProgramPath = miniProgramPath;
    }

    /**
     * Sets the seven given fields. channel, the share URL list, the image fields, shareTrack and
     * sharePictureUrl stay null, and shareType stays 0.
     */
    public BaseShareEntity(String title, String webUrl, String imageUrl, String description, String smsContent, String miniProgramId, String miniProgramPath) {
        this.articleTitle = title;
        this.requestUrl = webUrl;
        this.headImageUrl = imageUrl;
        this.articleDescription = description;
        this.smsContent = smsContent;
        this.miniProgramId = miniProgramId;
        this.miniProgramPath = miniProgramPath;
    }

    /**
     * Four-field form: every other String field and shareSuccessUrl stay null, shareItems stays an
     * empty list and shareType is 0.
     */
    public BaseShareEntity(String title, String webUrl, String imageUrl,
                           String description) {
        this.articleTitle = title;
        this.requestUrl = webUrl;
        this.headImageUrl = imageUrl;
        this.articleDescription = description;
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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public List<String> getShareItems() {
        return shareItems;
    }

    public void setShareItems(List<String> shareItems) {
        this.shareItems = shareItems;
    }

    public String getImageData() {
        return imageData;
    }

    public void setShareSuccessUrl(List<String> shareSuccessUrl) {
        this.shareSuccessUrl = shareSuccessUrl;
    }

    public List<String> getShareSuccessUrl() {
        return shareSuccessUrl;
    }

    public void setImageData(String imageData) {
        this.imageData = imageData;
    }

    public String getShareImageSource() {
        return shareImageSource;
    }

    public void setShareImageSource(String shareImageSource) {
        this.shareImageSource = shareImageSource;
    }

    public void setSharePictureUrl(String sharePictureUrl) {
        this.sharePictureUrl = sharePictureUrl;
    }

    public String getSharePictureUrl() {
        return sharePictureUrl;
    }

    @Override
    public String toString() {
        return "BaseShareEntity{" +
                "articleTitle='" + articleTitle + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", headImageUrl='" + headImageUrl + '\'' +
                ", articleDescription='" + articleDescription + '\'' +
                ", smsContent='" + smsContent + '\'' +
                ", channel='" + channel + '\'' +
                ", shareSuccessUrl=" + shareSuccessUrl +
                ", miniProgramId='" + miniProgramId + '\'' +
                ", miniProgramPath='" + miniProgramPath + '\'' +
                ", shareImageSource='" + shareImageSource + '\'' +
                ", shareTrack='" + shareTrack + '\'' +
                ", shareType=" + shareType +
                ", imageData='" + imageData + '\'' +
                ", shareItems=" + shareItems +
                '}';
    }

    /**
     * Reads exactly the fifteen values in the order writeToParcel wrote them; adding, removing or
     * reordering a field on one side only shifts every later read onto the wrong value.
     * createStringArrayList gives back null when a null list was written.
     */
    public BaseShareEntity(Parcel in) {
        articleTitle = in.readString();
        requestUrl = in.readString();
        headImageUrl = in.readString();
        articleDescription = in.readString();
        smsContent = in.readString();
        channel = in.readString();
        shareSuccessUrl = in.createStringArrayList();
        miniProgramId = in.readString();
        miniProgramPath = in.readString();
        shareImageSource = in.readString();
        shareTrack = in.readString();
        shareType = in.readInt();
        imageData = in.readString();
        sharePictureUrl = in.readString();
        shareItems = in.createStringArrayList();
    }

    /**
     * No file descriptors are written, so the contents flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Values are written one after another with no field tags, so the reader recovers them only by
     * position; a new field must be added to both this method and the Parcel constructor at the
     * same spot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(articleTitle);
        dest.writeString(requestUrl);
        dest.writeString(headImageUrl);
        dest.writeString(articleDescription);
        dest.writeString(smsContent);
        dest.writeString(channel);
        dest.writeStringList(shareSuccessUrl);
        dest.writeString(miniProgramId);
        dest.writeString(miniProgramPath);
        dest.writeString(shareImageSource);
        dest.writeString(shareTrack);
        dest.writeInt(shareType);
        dest.writeString(imageData);
        dest.writeString(sharePictureUrl);
        dest.writeStringList(shareItems);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Creator<BaseShareEntity> CREATOR = new Creator<BaseShareEntity>() {
        @Override
        public BaseShareEntity createFromParcel(Parcel in) {
            return new BaseShareEntity(in);
        }

        @Override
        public BaseShareEntity[] newArray(int size) {
            return new BaseShareEntity[size];
        }
    };
}
