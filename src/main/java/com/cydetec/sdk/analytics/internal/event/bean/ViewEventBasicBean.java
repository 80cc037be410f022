/*
 * Adds view-related fields on top of the common fields written by a wrapped EventBasicBean: item
 * id, xpath, associated id, list position, a TextView's text and caller extras. A bean is built
 * either from a ViewIdInfo taken from a view or from a bare item id. fillAnalyticsEventField first
 * delegates to the wrapped bean, then writes its own keys into the event's JSON data. Under
 * tracking version 2 the index goes under click_position and extras are spread into top-level
 * keys; otherwise the index goes under location and extras are nested under extra.
 */
package com.cydetec.sdk.analytics.internal.event.bean;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cydetec.common.utils.json.JsonTools;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.internal.event.AnalyticsEventBeanGenerator;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.tag.ViewIdExtractor;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.Locale;
import java.util.Map;

/**
 * Description: 事件的基本属性(和view相关的埋点)，每条埋点事件都携带
 */
public class ViewEventBasicBean implements AnalyticsEventBeanGenerator {
    public static final String TAG = "ViewEventBasicBean";

    public static final String KEY_ASSOCIATED_ID = "eleid";
    public static final String KEY_XPATH = "xpath";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LOCATION = "location";
    public static final String KEY_POSITION = "click_position";
    private static final String KEY_EXTRA = "extra";

    public static final String KEY_ITEM_ID = "item_id";

    public final EventBasicBean mEventBasicBean;

    public final String mItemId;
    public final String mXPath;
    public final String mAssociatedId;
    /**
     * -1 means no position. Both constructors use it when no ViewIdInfo supplies one, and fill
     * then leaves out the position key.
     */
    public final int mIndexInList;
    public final String mTitle;

    public final JsonObject mExtraParams;


    public ViewEventBasicBean(@NonNull EventBasicBean mEventBasicBean, @Nullable ViewIdExtractor.ViewIdInfo viewIdInfo,
                              @Nullable JsonObject extraParams) {
        this.mEventBasicBean = mEventBasicBean;
        // Holds the result of GsonUtils.deepCopy on the caller's extras, or null when
        // GsonUtils.isEmpty reports them empty, so later code only has to test for null.
        this.mExtraParams = GsonUtils.isEmpty(extraParams) ? null : GsonUtils.deepCopy(extraParams);

        if (viewIdInfo != null) {
            mItemId = viewIdInfo.mItemId;
            mXPath = viewIdInfo.mXPath;
            mAssociatedId = viewIdInfo.mAssociatedId;
            mIndexInList = viewIdInfo.mIndexInList;

            View view = viewIdInfo.mView;
            // Only a TextView supplies a title, taken from its text when the bean is built. Other
            // views, and a null view, leave the title null.
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                mTitle = textView.getText().toString();
            } else {
                mTitle = null;
            }
        } else {
            // Without view info, none of the view fields are known; the index of -1 keeps the
            // position keys out of the event.
            mItemId = null;
            mXPath = null;
            mAssociatedId = null;
            mIndexInList = -1;
            mTitle = null;
        }
    }

    /**
     * Builds a bean from an item id alone. The view-derived fields get the same empty values as in
     * the null-ViewIdInfo case.
     */
    public ViewEventBasicBean(@NonNull EventBasicBean mEventBasicBean, String itemId, @Nullable JsonObject extraParams) {
        this.mEventBasicBean = mEventBasicBean;
        this.mItemId = itemId;
        this.mExtraParams = !GsonUtils.isEmpty(extraParams) ? GsonUtils.deepCopy(extraParams) : null;

        mXPath = null;
        mAssociatedId = null;
        mIndexInList = -1;
        mTitle = null;
    }

    @Override
    public void fillAnalyticsEventField(@NonNull AnalyticsEventBean eventBean) {
        // The basic fields are written first, so under version 2 the view keys below replace any
        // base-page parameter with the same key.
        mEventBasicBean.fillAnalyticsEventField(eventBean);

        // 关联的id
        eventBean.mEventData.addProperty(KEY_ITEM_ID, mItemId);
        // item_id, xpath and eleid are written even when null, because Gson's addProperty stores a
        // null string as JSON null; these keys therefore always appear.
        eventBean.mEventData.addProperty(KEY_XPATH, mXPath);

        eventBean.mEventData.addProperty(KEY_ASSOCIATED_ID, mAssociatedId);
        // A title is added only when it is non-empty, so a TextView with empty text adds no title
        // key.
        if (!TextUtils.isEmpty(mTitle)) {
            eventBean.mEventData.addProperty(KEY_TITLE, mTitle);
        }
        // On the pre-version-2 path, the whole extras object is nested under extra. When
        // mExtraParams is null, Gson's add stores extra as JSON null.
        if (!AnalyticsSdk.isAppSupportTraceVersion2()) {
            // 位置 (代表第几个) or (坐标)
            if (mIndexInList != -1) {
                eventBean.mEventData.addProperty(KEY_LOCATION, mIndexInList);
            }

            // 扩展的参数
            eventBean.mEventData.add(KEY_EXTRA, mExtraParams);
        } else { // tracking version 2.0
            // 位置 (代表第几个) or (坐标)
            if (mIndexInList != -1) {
                eventBean.mEventData.addProperty(KEY_POSITION, mIndexInList);
            }

            // 把扩展属性逐个放到事件数据中
            if (mExtraParams != null) {
                // Each extra is copied as a top-level key, so an extra named "xpath" would replace
                // the xpath written above. An exception here is only logged, and only when logging
                // is on; keys already copied stay in place.
                try {
                    for (Map.Entry<String, JsonElement> entry : mExtraParams.entrySet()) {
                        eventBean.mEventData.add(entry.getKey(),entry.getValue());
                    }
                }catch (Exception e) {
                    if (LJAnalyticsLog.LOG) {
                        LJAnalyticsLog.e(TAG, "fillAnalyticsEventField e:" + e);
                    }
                }
            }
        }

    }

    @Override
    public String toString() {
        // Locale.ROOT keeps the number formatting the same whatever the device locale is.
        return String.format(Locale.ROOT, "id:%s, xpath:%s, title:%s, index:%d, %s, extras: %s",
                mItemId, mXPath, mTitle, mIndexInList, mEventBasicBean.toString(), JsonTools.toJson(mExtraParams));
    }
}
