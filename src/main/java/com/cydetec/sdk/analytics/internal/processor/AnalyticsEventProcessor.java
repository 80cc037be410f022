/*
 * Turns UI interactions and app or page lifecycle callbacks into analytics records and feeds them
 * to one shared AnalyticsEventQueue. Each handler first builds a basic bean from an activity state
 * plus longitude and latitude, wraps it in a typed event, and fills a fresh AnalyticsEventBean
 * from it. View-based events also carry biz data, merged from the activity's extra params and the
 * view's own params. Click, item-click, check-change and expose handlers then give the event to
 * VisualMappingBridge and turn its code into a hook result. Page or activity events with time "0"
 * and app stop (state "0") flush the queue at once.
 */
package com.cydetec.sdk.analytics.internal.processor;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import com.prirevio.viewtracker.internal.globals.ViewTrackerConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.cydetec.common.dig.sensors.MySensorsDataAPI;
import com.cydetec.sdk.analytics.AnalyticsSdk;
import com.cydetec.sdk.analytics.dependency.HookResult;
import com.cydetec.sdk.analytics.internal.appstate.lifecycle.ActivityStateManager;
import com.cydetec.sdk.analytics.internal.event.AnalyticsComponentLifecycleEventCallbacks;
import com.cydetec.sdk.analytics.internal.event.AnalyticsViewEventsCallbacks;
import com.cydetec.sdk.analytics.internal.event.AppStartStopEvent;
import com.cydetec.sdk.analytics.internal.event.CompoundButtonCheckChangeEvent;
import com.cydetec.sdk.analytics.internal.event.DialogButtonClickEvent;
import com.cydetec.sdk.analytics.internal.event.ListScrollEvent;
import com.cydetec.sdk.analytics.internal.event.ListViewOnItemClickEvent;
import com.cydetec.sdk.analytics.internal.event.PageEnterLeaveEvent;
import com.cydetec.sdk.analytics.internal.event.ViewClickEvent;
import com.cydetec.sdk.analytics.internal.event.ViewExposeEvent;
import com.cydetec.sdk.analytics.internal.event.bean.EventBasicBean;
import com.cydetec.sdk.analytics.internal.event.bean.ViewEventBasicBean;
import com.cydetec.sdk.analytics.internal.event.state.ActivityStateBean;
import com.cydetec.sdk.analytics.internal.storage.bean.AnalyticsEventBean;
import com.cydetec.sdk.analytics.internal.tag.ViewIdExtractor;
import com.cydetec.sdk.analytics.internal.util.AnalyticsTools;
import com.cydetec.sdk.analytics.internal.util.GsonUtils;
import com.cydetec.sdk.analytics.internal.util.StorageUtils;
import com.cydetec.sdk.analytics.internal.visualmapping.VisualMappingBridge;
import com.cydetec.sdk.analytics.utils.AnalyticsUtils;
import com.cydetec.sdk.analytics.utils.LJAnalyticsLog;

import java.util.Locale;
import java.util.Map;

/**
 * ClassName: AnalyticsEventProcessor
 * Description: 底层事件处理
 */
public class AnalyticsEventProcessor implements AnalyticsViewEventsCallbacks, AnalyticsComponentLifecycleEventCallbacks {

    private static final String TAG = "AnalyticsEventProcessor";

    /**
     * The only queue that every handler adds to; it is built once in the private constructor of
     * the singleton.
     */
    private final AnalyticsEventQueue mEventQueue;
    /**
     * Receives click, item-click, check-change and expose events after they are queued; its int
     * result goes through getHookResult.
     */
    private VisualMappingBridge mMappingBridge;

    /**
     * Location comes from the SDK dependency when one is set. The state is the manager's global
     * activity state, replaced by the given activity's own state when the activity is non-null and
     * the manager has one. Passing null always yields the global state.
     */
    @NonNull
    private static EventBasicBean getEventBasicBeanByActivity(Activity activity) {
        double[] locations = null;
        if (AnalyticsSdk.getDependency() != null) {
            locations = AnalyticsSdk.getDependency().getLongitudeAndLatitude();
        }
        // A missing dependency, a null result or an array shorter than two becomes {0.0, 0.0}, so
        // indexes 0 and 1 below are always valid.
        if (locations == null || locations.length < 2) {
            locations = new double[2];
        }
        ActivityStateBean state = ActivityStateManager.getInstance().getActivityState();
        if (activity != null) {
            ActivityStateBean activityState =
                    ActivityStateManager.getInstance().getActivityState(activity);
            if (activityState != null) {
                state = activityState;
            }
        }
        return new EventBasicBean(state, locations[0], locations[1]);
    }

    /**
     * Same result as the activity variant, but the activity is resolved from the view, and the
     * global state is kept when no state is found for it.
     */
    @NonNull
    private static EventBasicBean getEventBasicBeanByView(View view) {
        double[] locations = null;
        if (AnalyticsSdk.getDependency() != null) {
            locations = AnalyticsSdk.getDependency().getLongitudeAndLatitude();
        }
        if (locations == null || locations.length < 2) {
            locations = new double[2];
        }
        ActivityStateBean activityState = ActivityStateManager.getInstance().getActivityState();
        if (view != null) {
            Activity activity = AnalyticsTools.getCurrentActivity(view);
            ActivityStateBean state = ActivityStateManager.getInstance().getActivityState(activity);
            if (state != null) {
                activityState = state;
            }
        }
        return new EventBasicBean(activityState, locations[0], locations[1]);
    }

    /**
     * The holder class is only initialised on first access, and the JVM runs that once, so all
     * callers share one processor and one queue.
     */
    public static AnalyticsEventProcessor getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * A code of 1 stays 1; any other code becomes 2. For example, a bridge result of 0 returns 2.
     */
    @HookResult
    private static int getHookResult(int code) {
        return code == 1 ? 1 : 2;
    }

    /**
     * Builds the view id info, the basic bean and the merged biz data for a view. The source
     * number picks which extra params getExtraParams returns: 1 for clicks, lists, scrolls and
     * check changes, and 4 for exposure. A null view or any Throwable gives null.
     */
    private static ViewEventBasicBean getViewBasicBean(@NonNull View view, int source) {
        if (view == null) {
            LJAnalyticsLog.w(TAG, "getViewBasicBean view is null.");
            return null;
        }
        try {
            ViewIdExtractor.ViewIdInfo viewIdInfo = ViewIdExtractor.getViewIdInfo(view);
            EventBasicBean eventBasicBeanByView = getEventBasicBeanByView(view);
            //biz_param
            JsonObject extraParamObject = AnalyticsUtils.getExtraParamObject(view);
            if (extraParamObject != null) {
                try {
                    // An empty params object skips copying and filtering and is passed to the
                    // merge below unchanged.
                    if (extraParamObject.size() > 0) {
                        Gson gson = new Gson();
                        // work on a copy so the view's own params stay untouched
                        String json = gson.toJson(extraParamObject);
                        // Serialising and reparsing gives a separate object, so removing keys
                        // below leaves the view's stored params as they were.
                        extraParamObject = new JsonParser().parse(json).getAsJsonObject();
                        Map<String, String> map;
                        map = GsonUtils.toMap(extraParamObject);
                        //remove "evt","event","pid","uicode"
                        if (map != null && !map.isEmpty()) {
                            map.remove("evt");
                            map.remove("event");
                            map.remove("pid");
                            map.remove("uicode");
                            // Rebuilt from the filtered map; when the map is null or empty, the
                            // copied object is used instead.
                            extraParamObject = gson.toJsonTree(map).getAsJsonObject();
                        }
                    }
                } catch (Throwable e) {
                    if (LJAnalyticsLog.LOG) {
                        LJAnalyticsLog.w(TAG, "getViewBasicBean viewExtraParam e:" + e);
                    }
                }
            }
            //biz_data
            JsonObject bizData = AnalyticsUtils.getExtraParams(
                    AnalyticsTools.getCurrentActivity(view), source);
            // Activity-level params are passed first and the view's params second.
            bizData = GsonUtils.combineJsonObject(bizData, extraParamObject);
            return new ViewEventBasicBean(eventBasicBeanByView, viewIdInfo, bizData);
        } catch (Throwable e) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "getViewBasicBean e:" + e);
            }
        }
        return null;
    }

    /**
     * Every click-style caller uses source 1.
     */
    private static ViewEventBasicBean getViewClickBasicBean(@NonNull View view) {
        return getViewBasicBean(view, 1);
    }

    /**
     * Page events use source 2 for their custom properties; time is passed through to the event
     * unchanged.
     */
    @NonNull
    public PageEnterLeaveEvent getPageEnterLeaveEvent(@NonNull Activity activity, String time) {
        EventBasicBean eventBasicBean = getEventBasicBeanByActivity(activity);
        JsonObject customProperties = AnalyticsUtils.getExtraParams(activity, 2);
        return new PageEnterLeaveEvent(eventBasicBean, time, customProperties);
    }

    @Override
    public void onActivityEnterLeaveEvent(Activity activity, String time) {
        final PageEnterLeaveEvent event = getPageEnterLeaveEvent(activity, time);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "Activity: " + event.toString());
        }
        final AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        event.fillAnalyticsEventField(eventBean);
        mEventQueue.addInputEvent(eventBean);

        // A time of "0" (case-insensitive) sends an immediate flush; other values wait for the
        // queue's count or timer trigger.
        if ("0".equalsIgnoreCase(time)) {
            mEventQueue.postProcessAndSaveEvents();
        }
    }

    @Override
    public void onAppStartStopEvent(String state) {
        EventBasicBean eventBasicBeanByActivity = getEventBasicBeanByActivity(null);
        AppStartStopEvent appStartStopEvent = new AppStartStopEvent(eventBasicBeanByActivity,
                state);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, appStartStopEvent.toString());
        }
        AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        appStartStopEvent.fillAnalyticsEventField(eventBean);
        // On start ("1"), the first-time flag is used up once: the first start reports "1" and
        // clears it, so later starts report "0". The resume flag works the other way: "0" while it
        // is unset, then it is set, so later starts report "1". The start time is stored for the
        // stop duration.
        if (TextUtils.equals(state, "1")) {
            if (MySensorsDataAPI.getInstance().isFirstTime()) {
                eventBean.mIsFirstTime = "1";
                MySensorsDataAPI.getInstance().setIsFirstTime(false);
            } else {
                eventBean.mIsFirstTime = "0";
            }
            if (!MySensorsDataAPI.getInstance().getResumeFromBackground()) {
                eventBean.mResumeFromBackground = "0";
                MySensorsDataAPI.getInstance().setResumeFromBackground(true);
            } else {
                eventBean.mResumeFromBackground = "1";
            }
            MySensorsDataAPI.sAppStartTime = AnalyticsTools.getEventTime();
        }
        if (TextUtils.equals(state, "0")) {
            // For example, with a start time of 1000 and a current time of 3500 the difference is
            // 2500, divided by 1000 and formatted as "2.500". A negative difference is stored as
            // "0". Locale.CHINA gives a dot as the decimal separator.
            float duration = AnalyticsTools.getEventTime() - MySensorsDataAPI.sAppStartTime;
            eventBean.mEventDuration = duration < 0 ? String.valueOf(0) : String.format(Locale.CHINA, "%.3f", duration / 1000f);
        }
        mEventQueue.addInputEvent(eventBean);
        // App stop always flushes the queue at once, without waiting for the batch timer.
        if ("0".equalsIgnoreCase(state)) {
            mEventQueue.postProcessAndSaveEvents();
        }
    }

    @Override
    public void onListAdapterEvent(@NonNull AdapterView view, @NonNull Adapter adapter, int position) {
        // The list event is built from the AdapterView itself with source 1, plus the given
        // position.
        ViewEventBasicBean viewClickBasicBean = getViewClickBasicBean(view);
        ListScrollEvent listScrollEvent = ListScrollEvent.newListEvent(viewClickBasicBean, position);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "ListView: " + listScrollEvent.toString());
        }
        AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        listScrollEvent.fillAnalyticsEventField(eventBean);
        mEventQueue.addInputEvent(eventBean);
    }

    @Override
    @HookResult
    public int onListItemClickEvent(@NonNull AdapterView<? extends Adapter> adapterView, @NonNull
            View view, int position, long id) {
        // The basic bean comes from the clicked item view, while the xpath comes from the
        // enclosing AdapterView, so the event carries both.
        ViewEventBasicBean viewClickBasicBean = getViewClickBasicBean(view);
        ViewIdExtractor.ViewIdInfo viewIdInfo = ViewIdExtractor.getViewIdInfo(adapterView);
        ListViewOnItemClickEvent listViewOnItemClickEvent = new ListViewOnItemClickEvent(viewClickBasicBean,
                viewIdInfo.mXPath);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, listViewOnItemClickEvent.toString());
        }
        AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        listViewOnItemClickEvent.fillAnalyticsEventField(eventBean);
        mEventQueue.addInputEvent(eventBean);
        // The event is queued before the bridge sees it, so what the bridge returns does not
        // affect recording.
        return getHookResult(mMappingBridge.handleListItemClickEvent(adapterView, view, listViewOnItemClickEvent));
    }

    @Override
    public void onPageEnterLeaveEvent(Activity activity, String time) {
        final PageEnterLeaveEvent event = getPageEnterLeaveEvent(activity, time);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "Page: " + event.toString());
        }
        final AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        event.fillAnalyticsEventField(eventBean);
        mEventQueue.addInputEvent(eventBean);

        if ("0".equalsIgnoreCase(time)) {
            mEventQueue.postProcessAndSaveEvents();
        }
    }

    @Override
    public void onRecyclerAdapterEvent(@NonNull RecyclerView.Adapter adapter, int position) {
        // No view is available here, so the global activity state is used, the id comes from the
        // adapter, and biz data uses source 3.
        EventBasicBean eventBasicBeanByView = getEventBasicBeanByActivity(null);
        try {
            String recyclerViewId = AnalyticsTools.getRecyclerViewIdFromAdapter(adapter);
            JsonObject bizData = AnalyticsUtils.getExtraParams(adapter, 3);
            ViewEventBasicBean viewEventBasicBean = new ViewEventBasicBean(
                    eventBasicBeanByView, recyclerViewId, bizData);
            ListScrollEvent listScrollEvent = ListScrollEvent.newListEvent(viewEventBasicBean,
                    position);
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.d(TAG, "RecyclerView: " + listScrollEvent.toString());
            }

            AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
            listScrollEvent.fillAnalyticsEventField(eventBean);
            mEventQueue.addInputEvent(eventBean);
        } catch (Throwable e) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "onBindViewHolder e:" + e);
            }
        }
    }

    @Override
    public void onScrollViewEvent(ScrollView view, int scrollY, boolean up2bottom) {
        // A null scroll view records nothing. up2bottom is stored as 1 for true and 0 for false.
        if (view == null) {
            return;
        }
        ViewEventBasicBean viewClickBasicBean = getViewClickBasicBean(view);
        ListScrollEvent listScrollEvent = ListScrollEvent.newScrollViewEvent(viewClickBasicBean,
                scrollY, up2bottom ? 1 : 0);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "ScrollView: " + listScrollEvent.toString());
        }
        AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        listScrollEvent.fillAnalyticsEventField(eventBean);
        mEventQueue.addInputEvent(eventBean);
    }

    @Override
    @UiThread
    @HookResult
    public int onViewClickEvent(@NonNull View clicked, @NonNull View.OnClickListener clickInfo) {
        // Recorded with source-1 view data, then handed to the bridge for the hook result.
        ViewEventBasicBean viewClickBasicBean = getViewClickBasicBean(clicked);
        ViewClickEvent viewClickEvent = new ViewClickEvent(viewClickBasicBean);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, "ViewOnClick: " + viewClickEvent.toString());
        }
        AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        viewClickEvent.fillAnalyticsEventField(eventBean);
        mEventQueue.addInputEvent(eventBean);
        return getHookResult(mMappingBridge.handleClickEvent(clicked, viewClickEvent));
    }

    /**
     * Reads evt, event, pid and uicode from the view's params to override the event id, name,
     * product id and UI code. An empty id or name falls back to ViewTrackerConfig defaults. A null
     * view, a missing basic bean or any Throwable returns getHookResult(1), which is 1.
     */
    public int onViewExposeEvent(@NonNull View view) {
        if (view == null) {
            LJAnalyticsLog.w(TAG, "onViewExposeEvent view is null.");
            return getHookResult(1);
        }
        try {
            JsonObject extraParamObject = AnalyticsUtils.getExtraParamObject(view);
            String eventId = null;
            String eventName = null;
            String productId = null;
            String uicode = null;
            // With null or empty params all four stay null: id and name take the defaults, while
            // product id and UI code keep what fillAnalyticsEventField set.
            if (extraParamObject != null && extraParamObject.size() > 0) {
                Map<String, String> map;
                map = GsonUtils.toMap(extraParamObject);
                eventId = map.get("evt");
                eventName = map.get("event");
                productId = map.get("pid");
                uicode = map.get("uicode");
            }
            // Source 4 selects exposure-specific extra params for the biz data.
            ViewEventBasicBean viewBasicBean = getViewBasicBean(view, 4);
            if (viewBasicBean == null) {
                LJAnalyticsLog.w(TAG, "onViewExposeEvent getViewBasicBean is null.");
                return getHookResult(1);
            }
            ViewExposeEvent viewExposeEvent = new ViewExposeEvent(viewBasicBean);
            AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
            viewExposeEvent.fillAnalyticsEventField(eventBean);
            eventBean.mEventId = TextUtils.isEmpty(eventId) ? ViewTrackerConfig.getExpoEvtId() :
                    eventId;
            eventBean.mEventName = TextUtils.isEmpty(eventName) ? ViewTrackerConfig.getExpoEvent
                    () : eventName;
            if (!TextUtils.isEmpty(productId)) {
                eventBean.mProductId = productId;
            }
            if (!TextUtils.isEmpty(uicode)) {
                eventBean.mUiCode = uicode;
            }
            //不是2.0 则移除 tracking_ver: 基础标记版本号
            String trackingVer = AnalyticsUtils.getViewTrackingVersion(view);
            if (!TextUtils.isEmpty(trackingVer) && !"2.0".equalsIgnoreCase(trackingVer)) {
                eventBean.mEventData.remove("tracking_ver");
            }
            mEventQueue.addInputEvent(eventBean);
            return getHookResult(mMappingBridge.handleExposeEvent(view, viewExposeEvent));
        } catch (Throwable e) {
            if (LJAnalyticsLog.LOG) {
                LJAnalyticsLog.w(TAG, "onViewExposeEvent e:" + e);
            }
            return getHookResult(1);
        }
    }

    @HookResult
    @Override
    public int onCompoundButtonCheckedChange(@NonNull CompoundButton button, boolean isChecked) {
        // Recorded with the button's source-1 view data and its new checked state.
        ViewEventBasicBean viewClickBasicBean = getViewClickBasicBean(button);
        CompoundButtonCheckChangeEvent event = new CompoundButtonCheckChangeEvent
                (viewClickBasicBean, isChecked);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, event.toString());
        }
        AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        event.fillAnalyticsEventField(eventBean);
        mEventQueue.addInputEvent(eventBean);
        return getHookResult(mMappingBridge.handleCompoundButtonCheckChangeEvent(button, event));
    }

    @HookResult
    @Override
    public int onDialogButtonClick(@NonNull DialogInterface dialog, int which) {
        // No view is given, so the global activity state is used. The result is always 2 and the
        // bridge is not consulted.
        EventBasicBean eventBasicBean = getEventBasicBeanByActivity(null);
        DialogButtonClickEvent clickEvent = new DialogButtonClickEvent(eventBasicBean, which);
        if (LJAnalyticsLog.LOG) {
            LJAnalyticsLog.d(TAG, clickEvent.toString());
        }
        AnalyticsEventBean eventBean = StorageUtils.newAnalyticsEventBean();
        clickEvent.fillAnalyticsEventField(eventBean);
        mEventQueue.addInputEvent(eventBean);
        return 2;
    }

    /**
     * Building the queue starts its handler thread, so this runs once, through the holder.
     */
    private AnalyticsEventProcessor() {
        mMappingBridge = VisualMappingBridge.getInstance();

        mEventQueue = new AnalyticsEventQueue();
    }

    /**
     * Its static field is created when the class is first loaded, which is what makes getInstance
     * lazy.
     */
    public static class InstanceHolder {
        public static AnalyticsEventProcessor sInstance = new AnalyticsEventProcessor();

        private InstanceHolder() {
        }
    }
}
