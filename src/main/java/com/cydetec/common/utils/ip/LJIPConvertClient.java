/*
 * Looks up the device's public IP address with one GET request to one of seven endpoints, chosen
 * at random on each call, and hands the result to a callback supplied by the caller. A static
 * block builds a single Retrofit service proxy over one OkHttp client. fetchIPInfo checks that
 * proxy, picks an endpoint and delegates to a private method for that endpoint. Each of those
 * methods subscribes on the RxJava io scheduler and pulls the address out of that endpoint's
 * response format (plain text, JSON, a script wrapper or a Gson bean). It reports the address, or
 * null when parsing or the request fails, and a blank body or null bean produces no callback at
 * all. Results arrive on a background thread, so UI work in onIPResult has to be moved to the main
 * thread by the caller.
 */
package com.cydetec.common.utils.ip;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cydetec.httpservice.adapter.callAdapter.HttpCallAdapterFactory;
import com.cydetec.httpservice.adapter.rxadapter.RxJavaCallAdapterFactory;
import com.cydetec.httpservice.converter.GsonConverterFactory;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.http.GET;

import rx.Observable;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

/**
 * IP转换客户端 
 */
public class LJIPConvertClient {
    /**
     * 连接超时ms
     */
    private static final long DEFAULT_CONNECT_TIME_OUT_MILLIS = 15000L;
    /**
     * 读取超时ms
     */
    private static final long DEFAULT_READ_TIME_OUT_MILLIS = 15000L;
    /**
     * 写入超时ms
     */
    private static final long DEFAULT_WRITE_TIME_OUT_MILLIS = 15000L;

    /**
     * One shared builder with 15-second read, connect and write timeouts; the static block builds
     * a client from it once, so every request made through mCurrentApi uses these timeouts.
     */
    private static OkHttpClient.Builder mHttpClientBuilder =
            new OkHttpClient.Builder().readTimeout(DEFAULT_READ_TIME_OUT_MILLIS, TimeUnit.MILLISECONDS)
                    .connectTimeout(DEFAULT_CONNECT_TIME_OUT_MILLIS, TimeUnit.MILLISECONDS)
                    .writeTimeout(DEFAULT_WRITE_TIME_OUT_MILLIS, TimeUnit.MILLISECONDS);

    private static Retrofit.Builder mLJTSRetrofitBuilder;
    /**
     * The single service proxy shared by every fetch method; it is assigned only in the static
     * initializer, and fetchIPInfo returns early if it is null.
     */
    private static LJTSIPConvertService mCurrentApi;

    /**
     * Gson instance for the last converter factory; with no field naming policy set, JSON keys map
     * to Java field names spelled the same way, which is how LJIPInfoDataBean's underscored fields
     * get filled.
     */
    private static Gson sGson = new GsonBuilder().enableComplexMapKeySerialization().serializeNulls().setPrettyPrinting()
            .create();

    static {
        // Retrofit asks converter factories in the order they were added and uses the first one
        // that returns a converter, so the two specific factories sit ahead of the Gson factory,
        // which is last in line.
        mLJTSRetrofitBuilder = new Retrofit.Builder()
                .addCallAdapterFactory(HttpCallAdapterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(LJIPJSONObjectRespConverterFactory.create())
                .addConverterFactory(LJIPStringRespConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(sGson));
        // The two relative paths in LJTSIPConvertService resolve against this base URL, while the
        // absolute URLs in the other annotations replace it. validateEagerly makes create() check
        // every service method now, so a method that no adapter or converter can serve fails
        // during class initialization rather than on its first call.
        mCurrentApi = mLJTSRetrofitBuilder.client(mHttpClientBuilder.build())
                .baseUrl("http://ip.taobao.com/")
                .validateEagerly(true)
                .build()
                .create(LJTSIPConvertService.class);
    }

    /**
     * 获取IP
     * @param bc IP获取回调
     */
    public static void fetchIPInfo(LJIPInfoCallback bc){
        // When the proxy is missing, only a warning is logged and bc is never called, so a caller
        // waiting on the callback gets no result.
        if(mCurrentApi == null){
            LJIPLog.w("fetchIPInfo error. init failure !");
            return;
        }
        Random random = new Random();
        // nextInt(8) yields 0 to 7. Values 1 to 6 each select one endpoint, while 0 and 7 both
        // fall through to the default. getMyIPInfoByTaobao2 is therefore chosen with probability
        // 2/8 and every other endpoint with 1/8. A new Random is created on each call.
        int type = random.nextInt(8);
        switch (type){//随机使用一个接口
            case 1:
                getMyIPInfoByTaobao(bc);
                break;
            case 2:
                getMyIPBy360(bc);
                break;
            case 3:
                getMyIPByTaobao(bc);
                break;
            case 4:
                getMyIPBy3322(bc);
                break;
            case 5:
                getMyIPBySohu(bc);
                break;
            case 6:
                getMyIPByIdent(bc);
                break;
            default:
                getMyIPInfoByTaobao2(bc);
                break;
        }
    }

    /**
     * Compiles regex afresh on every call and returns a matcher that has not searched yet; callers
     * use find(), which scans anywhere in actual unless the pattern itself is anchored.
     */
    public static Matcher getMatcher(String regex, String actual) {
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(actual);
    }

    /**
     * HTTP服务接口
     */
    public interface LJTSIPConvertService {
        /**
         * 获取IP(3322)
         */
        @GET("http://www.3322.org/dyndns/getip")
        Observable<String> getMyIPBy3322();

        /**
         * 获取IP(360)
         */
        @GET("http://ip.360.cn/IPShare/info")
        Observable<String> getMyIPBy360();

        /**
         * 获取IP(ident)
         */
        @GET("http://ident.me/.json")
        Observable<String> getMyIPByIdent();

        /**
         * 获取IP(sohu)
         */
        @GET("https://pv.sohu.com/cityjson?ie=utf-8")
        Observable<String> getMyIPBySohu();

        /**
         * 获取IP(taobao)
         */
        @GET("https://www.taobao.com/help/getip.php")
        Observable<String> getMyIPByTaobao();

        /**
         * 获取IP信息(taobao)
         */
        @GET("service/getIpInfo.php?ip=myip")
        Observable<LJIPInfoBean> getMyIPInfoByTaobao();

        /**
         * 获取IP信息(taobao)
         */
        @GET("service/getIpInfo2.php?ip=myip")
        Observable<LJIPInfoBean> getMyIPInfoByTaobao2();

    }

    /**
     * Every fetch method follows this shape. toSingle turns the Observable into a Single that
     * signals exactly one value or an error. subscribeOn and observeOn both use the io scheduler,
     * so the request and the callback run off the calling thread.
     */
    private static void getMyIPBy3322(final LJIPInfoCallback bc){
        try {
            mCurrentApi.getMyIPBy3322()
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String infoBean) {
                            // A null or empty body returns without calling bc, so for this request
                            // the caller receives neither an address nor null.
                            if(TextUtils.isEmpty(infoBean)){
                                return;
                            }
                            if (LJIPManager.getDebugMode()) {
                                LJIPLog.i("getMyIPBy3322>>"+infoBean);
                            }
                            try{
                                // The anchors require the whole body to be four dot-separated runs
                                // of digits. Java's $ also matches before one trailing line
                                // terminator, so a body ending in a newline still matches. Each
                                // part accepts any number of digits, so this checks shape only.
                                Matcher matcher = getMatcher("^(\\d+\\.\\d+\\.\\d+\\.\\d+)$", infoBean);
                                if(matcher.find()){
                                    if(bc != null){
                                        bc.onIPResult(matcher.group(1));
                                    }
                                }else{
                                    if(bc != null){
                                        bc.onIPResult(null);
                                    }
                                }
                            }catch (Throwable th){
                                // Because bc.onIPResult is called inside this try, an exception
                                // thrown by the callback itself also lands here and causes a
                                // second call with null.
                                th.printStackTrace();
                                if(bc != null){
                                    bc.onIPResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            // Network, HTTP and conversion failures end here and are reported as
                            // null, as does a response that emits no value, because toSingle
                            // signals that as an error.
                            LJIPLog.d("getMyIPBy3322>>error:" + error.toString());
                            if(bc != null){
                                bc.onIPResult(null);
                            }
                        }
                    });

        } catch (Throwable apiError) {
            // Catches only exceptions thrown synchronously while building or subscribing the
            // request; bc is not called on this path.
            LJIPLog.w("getMyIPBy3322>>error:" + apiError.toString());
        }
    }

    private static void getMyIPBy360(final LJIPInfoCallback bc){
        try {
            mCurrentApi.getMyIPBy360()
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String infoBean) {
                            if(TextUtils.isEmpty(infoBean)){
                                return;
                            }
                            if (LJIPManager.getDebugMode()) {
                                LJIPLog.i("getMyIPBy360>>"+infoBean);
                            }
                            try {
                                // Takes the ip key of the JSON body and reports null when it is
                                // absent. Only JSONException is caught here, so an exception
                                // thrown by bc.onIPResult propagates out of onSuccess instead of
                                // causing a second null callback.
                                JSONObject jsonObject = new JSONObject(infoBean);
                                if(jsonObject.has("ip")){
                                    if(bc != null){
                                        bc.onIPResult(jsonObject.getString("ip"));
                                    }
                                }else{
                                    if(bc != null){
                                        bc.onIPResult(null);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(bc != null){
                                    bc.onIPResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            LJIPLog.d("getMyIPBy360>>error:" + error.toString());
                            if(bc != null){
                                bc.onIPResult(null);
                            }
                        }
                    });

        } catch (Throwable apiError) {
            LJIPLog.w("getMyIPBy360>>error:" + apiError.toString());
        }
    }

    private static void getMyIPByIdent(final LJIPInfoCallback bc){
        try {
            mCurrentApi.getMyIPByIdent()
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String infoBean) {
                            if(TextUtils.isEmpty(infoBean)){
                                return;
                            }
                            if (LJIPManager.getDebugMode()) {
                                LJIPLog.i("getMyIPByIdent>>"+infoBean);
                            }
                            try{
                                JSONObject jsonObject = new JSONObject(infoBean);
                                String ip = null;
                                // A missing address key is not treated as an error: ip stays null
                                // and is passed to bc as is. Any parse failure, including one from
                                // the callback, goes to the catch and reports null.
                                if(jsonObject.has("address")){
                                    ip = jsonObject.getString("address");
                                }
                                if(bc != null){
                                    bc.onIPResult(ip);
                                }
                            }catch (Throwable th){
                                th.printStackTrace();
                                if(bc != null){
                                    bc.onIPResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            LJIPLog.d("getMyIPByIdent>>error:" + error.toString());
                            if(bc != null){
                                bc.onIPResult(null);
                            }
                        }
                    });

        } catch (Throwable apiError) {
            LJIPLog.w("getMyIPByIdent>>error:" + apiError.toString());
        }
    }

    private static void getMyIPBySohu(final LJIPInfoCallback bc){
        try {
            mCurrentApi.getMyIPBySohu()
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String infoBean) {
                            if(TextUtils.isEmpty(infoBean)){
                                return;
                            }
                            if (LJIPManager.getDebugMode()) {
                                LJIPLog.i("getMyIPBySohu>>"+infoBean);
                            }
                            // The JSON is bounded by the first { and the first semicolon; for a
                            // body like var x = {"cip": "…"}; the substring is {"cip": "…"}. A
                            // missing brace gives index -1, and a semicolon before the brace gives
                            // an end below the start; both make substring throw, which the catch
                            // reports as null. A semicolon inside the object would cut it short
                            // and fail parsing.
                            try{
                                // 响应为JS赋值语句，截取其中的JSON部分
                                String json = infoBean.substring(infoBean.indexOf("{"), infoBean.indexOf(";"));
                                JSONObject jsonObject = new JSONObject(json);
                                String ip = null;
                                if(jsonObject.has("cip")){
                                    // Like the ident endpoint, an absent cip key yields a null
                                    // callback value rather than an error.
                                    ip = jsonObject.getString("cip");
                                }
                                if(bc != null){
                                    bc.onIPResult(ip);
                                }
                            }catch (Throwable th){
                                th.printStackTrace();
                                if(bc != null){
                                    bc.onIPResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            LJIPLog.d("getMyIPBySohu>>error:" + error.toString());
                            if(bc != null){
                                bc.onIPResult(null);
                            }
                        }
                    });

        } catch (Throwable apiError) {
            LJIPLog.w("getMyIPBySohu>>error:" + apiError.toString());
        }
    }

    /**
     * 获取IP
     * @param bc IP获取回调
     */
    private static void getMyIPByTaobao(final LJIPInfoCallback bc){
        try {
            mCurrentApi.getMyIPByTaobao()
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<String>() {
                        @Override
                        public void onSuccess(String infoBean) {
                            if(TextUtils.isEmpty(infoBean)){
                                return;
                            }
                            if (LJIPManager.getDebugMode()) {
                                LJIPLog.i("getMyIPByTaobao>>"+infoBean);
                            }
                            try{
                                // The pattern is not anchored, so find() locates the wrapper
                                // anywhere in the body. The four digit groups are captured
                                // separately and rejoined with dots: ipCallback({ip:"a.b.c.d"})
                                // yields a.b.c.d. Any extra spaces or a quoted key fail the match
                                // and give null.
                                Matcher matcher = getMatcher("ipCallback\\(\\{ip:\"(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\"\\}\\)", infoBean);
                                if(matcher.find()){
                                    String ip = matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3) + "." + matcher.group(4);
                                    if(bc != null){
                                        bc.onIPResult(ip);
                                    }
                                }else{
                                    if(bc != null){
                                        bc.onIPResult(null);
                                    }
                                }
                            }catch (Throwable th){
                                th.printStackTrace();
                                if(bc != null){
                                    bc.onIPResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            LJIPLog.d("getMyIPByTaobao>>error:" + error.toString());
                            if(bc != null){
                                bc.onIPResult(null);
                            }
                        }
                    });

        } catch (Throwable apiError) {
            LJIPLog.w("getMyIPByTaobao>>error:" + apiError.toString());
        }
    }

    /**
     * 获取IP
     * @param bc IP获取回调
     */
    private static void getMyIPInfoByTaobao(final LJIPInfoCallback bc){
        try {
            mCurrentApi.getMyIPInfoByTaobao()
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<LJIPInfoBean>() {
                        @Override
                        public void onSuccess(LJIPInfoBean infoBean) {
                            // A null bean returns silently, without any callback.
                            if(infoBean == null){
                                return;
                            }
                            if (LJIPManager.getDebugMode()) {
                                LJIPLog.i("getMyIPInfoByTaobao>>"+infoBean.toString());
                            }
                            // Success requires code 0 and a data object; data.ip itself may still
                            // be null and is forwarded unchanged.
                            if(infoBean.code == 0 && infoBean.data != null){
                                if(bc != null){
                                    bc.onIPResult(infoBean.data.ip);
                                }
                            }else{
                                if(bc != null){
                                    bc.onIPResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            LJIPLog.d("getMyIPInfoByTaobao>>error:" + error.toString());
                            if(bc != null){
                                bc.onIPResult(null);
                            }
                        }
                    });

        } catch (Throwable apiError) {
            LJIPLog.w("getMyIPInfoByTaobao>>error:" + apiError.toString());
        }
    }

    /**
     * 获取IP
     * @param bc IP获取回调
     */
    private static void getMyIPInfoByTaobao2(final LJIPInfoCallback bc){
        // Handles responses exactly as getMyIPInfoByTaobao does and differs only in the endpoint;
        // it is also what the switch's default case calls.
        try {
            mCurrentApi.getMyIPInfoByTaobao2()
                    .toSingle()
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new SingleSubscriber<LJIPInfoBean>() {
                        @Override
                        public void onSuccess(LJIPInfoBean infoBean) {
                            if(infoBean == null){
                                return;
                            }
                            if (LJIPManager.getDebugMode()) {
                                LJIPLog.i("getMyIPInfoByTaobao2>>"+infoBean.toString());
                            }
                            if(infoBean.code == 0 && infoBean.data != null){
                                if(bc != null){
                                    bc.onIPResult(infoBean.data.ip);
                                }
                            }else{
                                if(bc != null){
                                    bc.onIPResult(null);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            LJIPLog.d("getMyIPInfoByTaobao2>>error:" + error.toString());
                            if(bc != null){
                                bc.onIPResult(null);
                            }
                        }
                    });

        } catch (Throwable apiError) {
            LJIPLog.w("getMyIPInfoByTaobao2>>error:" + apiError.toString());
        }
    }

}
