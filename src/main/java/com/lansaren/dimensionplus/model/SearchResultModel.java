/*
 * Read-only list item that Gson fills from snake_case JSON keys through the SerializedName
 * annotations. It carries user, work and project ids, name and remark, status and counters, share
 * and page URLs, view and comment counts and a nested WorkInfo. No setters exist, so values come
 * only from deserialization or from subclasses, which can reach the protected fields.
 */
package com.lansaren.dimensionplus.model;

import com.google.gson.annotations.SerializedName;
import com.lansaren.dimensionplus.adapter.CardItem;

public class SearchResultModel implements CardItem {
    @SerializedName("user_id")
    protected String userId;
    @SerializedName("work_id")
    protected int workId;
    @SerializedName("project_id")
    protected String projectId;
    protected String name;
    protected String remark;
    @SerializedName("device_type")
    protected String deviceType;
    /**
     * status, type and processId are kept as raw ints; any meaning of their values is decided by
     * the callers.
     */
    protected int status;
    @SerializedName("process_id")
    protected int processId;
    /**
     * The field keeps the snake_case name of its key, and its getter is getSubmitted_count.
     */
    @SerializedName("submitted_count")
    protected int submitted_count;
    protected int type;
    protected String source;
    protected String introduction;
    @SerializedName("create_time")
    protected String createTime;
    @SerializedName("work_code")
    protected String workCode;
    @SerializedName("create_timestamp")
    protected String createTimestamp;
    @SerializedName("error_message")
    protected String errorMessage;

    @SerializedName("share_picture_url")
    protected String sharePictureUrl;
    @SerializedName("share_mini_program_picture_url")
    protected String shareMiniProgramPictureUrl;
    @SerializedName("share_description")
    protected String shareDescription;
    @SerializedName("project_detail_url")
    protected String projectDetailUrl;
    @SerializedName("feedback_url")
    protected String feedbackUrl;
    @SerializedName("project_preview_url")
    protected String projectPreviewUrl;
    @SerializedName("vr_url")
    protected String vrUrl;

    @SerializedName("view_count")
    protected int viewCount;
    @SerializedName("comment_count")
    protected int commentCount;
    /**
     * Gson sets this from is_comment_unread, and the getter isCommentUnread returns it.
     */
    @SerializedName("is_comment_unread")
    protected boolean isCommentUnread;

    /**
     * Stays null when the JSON has no work_info object, so callers of getWorkInfo must check for
     * null.
     */
    @SerializedName("work_info")
    protected WorkInfo workInfo;

    public int getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public int getWorkId() {
        return workId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getName() {
        return name;
    }

    public String getRemark() {
        return remark;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public int getStatus() {
        return status;
    }

    public int getProcessId() {
        return processId;
    }

    public int getSubmitted_count() {
        return submitted_count;
    }

    public String getSource() {
        return source;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getWorkCode() {
        return workCode;
    }

    public String getCreateTimestamp() {
        return createTimestamp;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getShareDescription() {
        return shareDescription;
    }

    public String getShareMiniProgramPictureUrl() {
        return shareMiniProgramPictureUrl;
    }

    public String getSharePictureUrl() {
        return sharePictureUrl;
    }

    public String getProjectDetailUrl() {
        return projectDetailUrl;
    }

    public String getFeedbackUrl() {
        return feedbackUrl;
    }

    public String getProjectPreviewUrl() {
        return projectPreviewUrl;
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public boolean isCommentUnread() {
        return isCommentUnread;
    }

    public WorkInfo getWorkInfo() {
        return workInfo;
    }

    /**
     * The data style is fixed at -1 for every search result, unlike SquareCardModel, which derives
     * it from its style string.
     */
    @Override
    public int getDataStyle() {
        return -1;
    }

}
