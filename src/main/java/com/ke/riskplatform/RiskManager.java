/*
 * Acts as a static facade for a risk-control client, and nearly all of its behavior is native. It
 * fetches risk configuration, collects items by key, gathers them and steps through server-issued
 * front disposal actions: dialogs, picture captchas, verification codes and face verification. All
 * state sits in public static fields shared by every caller. The asynchronous calls report through
 * callback objects or rx Subscribers, not through return values. The disposal steps are
 * index-driven. disposeFront and disposeNext take the list of front results, a position, one
 * shared DisposeRiskStrategyResult and a shared boolean array, and the listener classes
 * RiskManager$6 to $9 store those same values.
 */
package com.ke.riskplatform;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ke.riskplatform.collector.ICollectorResultCallback;
import com.ke.riskplatform.collector.IFetchRiskConfigCallback;
import com.ke.riskplatform.dispose.DisposeCommonDialog;
import com.ke.riskplatform.network.RiskControlNetResult;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

import sulpnoisnemid.eeslaer.moc.StubApp;

public final class RiskManager {
    /**
     * Process-wide static Context that outlives any Activity; an Activity stored here would stay
     * reachable for as long as the field refers to it.
     */
    public static Context context;
    /**
     * Host-supplied identity and environment values. The static initializer does not set this
     * field, so it stays null until assigned.
     */
    public static DependencyInfo dependencyInfo;
    /**
     * Shared Gson instance; the static initializer does not create it, so it is null until
     * assigned.
     */
    public static Gson gson;
    /**
     * Weak reference, so tracking the foreground Activity does not keep that Activity from being
     * collected; get() returns null once it is gone.
     */
    public static WeakReference<Activity> topActivity;
    /**
     * Maps a string key to a list of strings. It is null until assigned and is also exposed
     * through getCacheMap and setCacheMap.
     */
    public static Map<String, List<String>> cacheMap;
    /**
     * volatile, so a write on one thread is seen by readers on other threads without locking; it
     * does not make check-then-set sequences atomic.
     */
    public static volatile boolean initialized;
    /**
     * Defaults to 600; read as seconds, as the field name states, that is ten minutes.
     */
    public static int refreshIntervalSeconds;
    /**
     * Fixed-size list backed by the array: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static List<String> excludedKeys;

    static {
        // Registers the native implementations before the fields are set up.
        StubApp.interface11(33163);
        // AppMethodBeat.i and AppMethodBeat.o, with the same id, bracket this initializer for
        // Matrix method tracing, so the two calls must stay paired.
        AppMethodBeat.i(15568);
        initialized = false;
        refreshIntervalSeconds = 600;
        // Eight keys, built once here and shared by every reader of excludedKeys.
        excludedKeys = Arrays.asList(new String[]{"scan_wifi_list", "longitude", "latitude", "system_app_list",
                "user_app_list", "user_app_num", "running_app_list", "is_virtualapp"});
        AppMethodBeat.o(15568);
    }

    /**
     * The outcome arrives asynchronously, so work that depends on the config continues in the
     * callback's onCompleted.
     */
    public static native void fetchRiskConfig(String from, IFetchRiskConfigCallback callback);

    public static native void collectWithType(@NonNull String key,
                                              String type,
                                              Map<String, Object> params,
                                              boolean serverAllow,
                                              ICollectorResultCallback callback);

    /**
     * Multi-key form of collectWithType: all keys share one params map, one serverAllow flag and
     * one callback.
     */
    public static native void collectList(@NonNull List<String> keys,
                                          Map<String, Object> params,
                                          boolean serverAllow,
                                          ICollectorResultCallback callback);

    /**
     * The only member here that returns data directly rather than through a callback; entries are
     * typed Object, so callers must cast them.
     */
    public static native List<Object> listRiskItems(String from, Map<String, Object> params);

    /**
     * Raw List and Map parameters, so element types are unchecked at compile time.
     */
    public static native void collectAll(List collectionKeys,
                                         Map params,
                                         boolean serverAllow,
                                         ICollectorResultCallback callback);

    public static native void gatherWithKey(String key,
                                            String type,
                                            String appId,
                                            Map<String, Object> params,
                                            @NonNull GatherRiskDataCallBack callBack);

    /**
     * Same callback contract as gatherWithKey, but without a key parameter.
     */
    public static native void gatherBasic(String type, String appId, Map<String, Object> params, @NonNull GatherRiskDataCallBack callBack);

    public static native void gatherExtended(String key,
                                             String type,
                                             String appId,
                                             Map<String, Object> params,
                                             @NonNull GatherRiskDataCallBack callBack);

    /**
     * Completion is signalled through ProcessDisposeRiskStrategyCallBack.onCompleted.
     * RiskManager$5 implements that interface and holds a DisposeRiskStrategyCallBack and a
     * DisposeRiskStrategyResult.
     */
    public static native void reportStrategy(ProcessDisposeRiskStrategyCallBack callBack);

    /**
     * Works on the front result at position index of frontDisposeResults. strategyResult and
     * success are passed by reference, so element writes made to them in one step are seen by
     * later steps and by the caller.
     */
    public static native void disposeFront(@NonNull RiskControlNetResult result,
                                           List<RiskControlNetResult.FrontDisposeResult> frontDisposeResults,
                                           int index,
                                           DisposeRiskStrategyResult strategyResult,
                                           boolean[] success,
                                           ProcessDisposeRiskStrategyCallBack callBack);

    /**
     * Same parameters as disposeFront but with raw List typing. RiskManager$6 to $9 store exactly
     * this set of values: result, list, index, strategyResult, boolean array and callback.
     */
    public static native void disposeNext(RiskControlNetResult result,
                                          List frontDisposeResults,
                                          int index,
                                          DisposeRiskStrategyResult strategyResult,
                                          boolean[] success,
                                          ProcessDisposeRiskStrategyCallBack callBack);

    /**
     * Takes a dialog template and an OnDisposeDialogClickListener; RiskManager$7 implements that
     * listener and carries the chain state.
     */
    public static native void showDialog(RiskControlNetResult.FrontDisposeResult.FrontDisposeDialogTemplate template, DisposeCommonDialog.OnDisposeDialogClickListener listener);

    /**
     * The request helpers report through an rx Subscriber: onNext delivers the value, and then
     * onCompleted or onError ends the stream.
     */
    public static native void requestDialogButton(RiskControlNetResult result, RiskControlNetResult.FrontDisposeResult frontDisposeResult, RiskControlNetResult.FrontDisposeResult.FrontDisposeDialogTemplate template, RiskControlNetResult.FrontDisposeResult.FrontDisposeDialogTemplate.TemplateBody.Button button, Subscriber observer);

    public static native void requestPictureCaptcha(RiskControlNetResult result, RiskControlNetResult.FrontDisposeResult frontDisposeResult, RiskControlNetResult.FrontDisposeResult.FrontDisposeDialogTemplate model, RiskControlNetResult.FrontDisposeResult.FrontDisposeDialogTemplate.TemplateBody.Button button, Subscriber observer);

    /**
     * Unlike the dialog-button and captcha requests, the verification-code requests take the
     * message verification-code model and a plain String for the button.
     */
    public static native void requestVerificationCode(RiskControlNetResult result, RiskControlNetResult.FrontDisposeResult frontDisposeResult, RiskControlNetResult.FrontDisposeResult.FrontDisposeMessageVerificationCode code, String button, Subscriber observer);

    public static native void requestVerificationCodeSend(RiskControlNetResult result, RiskControlNetResult.FrontDisposeResult frontDisposeResult, RiskControlNetResult.FrontDisposeResult.FrontDisposeMessageVerificationCode code, String button, Subscriber observer);

    /**
     * Accessor pairs for topActivity, cache size and cacheMap; each setter returns a value of the
     * type it stores.
     */
    public static native WeakReference getTopActivityRef();

    public static native WeakReference setTopActivityRef(WeakReference reference);

    public static native int getCacheSize();

    public static native int setCacheSize(int size);

    public static native Map getCacheMap();

    public static native Map setCacheMap(Map map);

    /**
     * Raw-typed forms of collectWithType, gatherWithKey and reportStrategy, with matching
     * parameter lists.
     */
    public static native void collectItem(String key, String type, Map params, boolean serverAllow, ICollectorResultCallback callback);

    public static native void gatherData(String key, String type, String appId, Map params, GatherRiskDataCallBack callBack);

    public static native void processStrategy(ProcessDisposeRiskStrategyCallBack callBack);

    /**
     * Implemented by the host app to supply its app id, token, channel, client type and debug
     * flag; this is the type of the dependencyInfo field.
     */
    public interface DependencyInfo {
        String getAppId();

        String getToken();

        String getChannel();

        String getClientType();

        boolean isDebug();
    }
}
