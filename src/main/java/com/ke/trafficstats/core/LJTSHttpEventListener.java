/*
 * Times each OkHttp call and packages the results for LJTSUploadManager. Every callback stores the
 * current wall-clock millisecond under its event name in a map, and durations are computed from
 * pairs of those timestamps. DNS, connect and TLS costs are summed at each connectEnd or
 * connectFailed, and their keys are then dropped, so several connection attempts add up. A second
 * dnsStart or requestHeadersStart inside one call closes the previous exchange: its figures are
 * computed, turned into a bean through the upload manager, appended to the http list, and the
 * per-exchange state is reset. callEnd or callFailed captures the last exchange the same way,
 * hands the whole list over and clears everything.
 */
package com.ke.trafficstats.core;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ke.httpserver.LJQTools;
import com.ke.trafficstats.LJTrafficStats;
import com.ke.trafficstats.bean.LJTSHttpBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class LJTSHttpEventListener extends EventListener implements Parcelable {

    /**
     * Set in responseHeadersEnd from the response and copied onto every bean built for the
     * exchange; it is null until response headers arrive and again after each reset.
     */
    public String         mRequestId;

    private static final String DNS_START               = "dnsStart";

    private static final String DNS_END                 = "dnsEnd";

    private static final String CONNECT_START           = "connectStart";

    private static final String CONNECT_END             = "connectEnd";

    private static final String CONNECT_FAILED          = "connectFailed";

    private static final String SECURE_CONNECT_START    = "secureConnectStart";

    private static final String SECURE_CONNECT_END      = "secureConnectEnd";

    private static final String CALL_START              = "callStart";

    private static final String CALL_END                = "callEnd";

    private static final String CALL_FAILED             = "callFailed";

    private static final String REQUEST_HEADERS_START   = "requestHeadersStart";

    private static final String REQUEST_HEADERS_END     = "requestHeadersEnd";

    private static final String REQUEST_BODY_START      = "requestBodyStart";

    private static final String REQUEST_BODY_END        = "requestBodyEnd";

    private static final String RESPONSE_HEADERS_START  = "responseHeadersStart";

    private static final String RESPONSE_HEADERS_END    = "responseHeadersEnd";

    private static final String RESPONSE_BODY_START     = "responseBodyStart";

    private static final String RESPONSE_BODY_END       = "responseBodyEnd";

    private static final String CONNECTION_ACQUIRED     = "connectionAcquired";

    private static final String CONNECTION_RELEASED     = "connectionReleased";

    /**
     * Maps an event name to the millisecond it last fired; a repeated event overwrites the earlier
     * value, so each pair measures the most recent occurrence.
     */
    private Map<String, Long>   mEventMap;

    /**
     * Set from callStart, or by dnsStart or connectionAcquired when it is still 0 or less, and
     * moved to "now" when a follow-up exchange begins.
     */
    private long                mRequestStartTimestamp;

    /**
     * Moved forward by responseHeadersEnd, responseBodyEnd and connectionReleased, then finally
     * set to the callEnd or callFailed time.
     */
    private long                mResponseOverTimestamp;

    private Call                mCall;

    private IOException         mIOException;

    private Response            mResponse;

    private Request             mRequest;

    private String              mRemoteAddress;

    /**
     * Time of the latest requestHeadersEnd or requestBodyEnd; the baseline recordFirstPackageTime
     * measures from.
     */
    private long                mLastWriteStamp;

    /**
     * Latch so that only the first qualifying read after a write sets mFirstPacketCost;
     * reInitAllEventTime re-arms it.
     */
    private boolean             mIsFirstRead;

    /**
     * DNS, SSL and connect costs are accumulated with +=, while request, response and first-packet
     * costs are overwritten for each exchange.
     */
    private long                mDnsCost;

    private long                mSSLCost;

    private long                mConnectCost;

    private long                mFirstPacketCost;

    private long                mRequestCost;

    private long                mResponseCost;

    private long                mRequestBodylength;

    private long                mResponseBodylength;

    /**
     * One bean per finished exchange of this call, follow-ups included; passed to cacheHttpCall
     * and then cleared by reInitAll.
     */
    public List<LJTSHttpBean>     http       = new ArrayList<LJTSHttpBean>();

    /**
     * 首包与最后一次写入的时间差超过20s，则本次请求不计算首包耗时
     */
    public final static long    MAX_FIRST_PKG_COST_MILLIS = 20000;

    /**
     * Returns 0 when callStart was never recorded, for example while stats are disabled.
     */
    public long getCallStartAtMillis() {
        long time = 0;

        if (mEventMap != null && !mEventMap.isEmpty()) {
            Long start = mEventMap.get(CALL_START);

            if (start != null)
                time = start;
        }

        return time;
    }

    /**
     * This method and getCallFailedAtMillis return the recorded timestamp, or 0 when the map is
     * empty or the key is absent.
     */
    public long getCallEndAtMillis() {

        if (mEventMap != null && !mEventMap.isEmpty()) {
            Long end = mEventMap.get(CALL_END);
            if (end != null) {
                return end;
            }
        }

        return 0;
    }

    public long getCallFailedAtMillis() {
        if (mEventMap != null && !mEventMap.isEmpty()) {
            Long end = mEventMap.get(CALL_FAILED);
            if (end != null) {
                return end;
            }
        }

        return 0;
    }

    /**
     * Drops only the request/response keys so the next exchange starts measuring from scratch; the
     * call and connection keys stay in the map.
     */
    private void removeConnectedEvents() {
        if (mEventMap != null && !mEventMap.isEmpty()) {
            mEventMap.remove(REQUEST_HEADERS_START);
            mEventMap.remove(REQUEST_HEADERS_END);
            mEventMap.remove(REQUEST_BODY_START);
            mEventMap.remove(REQUEST_BODY_END);
            mEventMap.remove(RESPONSE_HEADERS_START);
            mEventMap.remove(RESPONSE_HEADERS_END);
            mEventMap.remove(RESPONSE_BODY_START);
            mEventMap.remove(RESPONSE_BODY_END);
        }
    }

    /**
     * The keys must go once their costs are summed: calculateConnectingEventsTime adds with +=, so
     * a stale pair would be added again. For example, a 30 ms DNS pair left in the map would make
     * the next connectEnd add another 30.
     */
    private void removeConnectingEvents() {
        if (mEventMap != null && !mEventMap.isEmpty()) {
            mEventMap.remove(DNS_START);
            mEventMap.remove(DNS_END);
            mEventMap.remove(CONNECT_START);
            mEventMap.remove(CONNECT_END);
            mEventMap.remove(SECURE_CONNECT_START);
            mEventMap.remove(SECURE_CONNECT_END);
        }
    }

    /**
     * Does nothing when stats are disabled or the name is empty, so no timings are collected for
     * calls made while stats are off.
     */
    private void recordEventTime(String evt) {
        if (!LJTrafficStats.isEnabled()) {
            return;
        }

        if (TextUtils.isEmpty(evt)) {
            return;
        }

        long timestamp = System.currentTimeMillis();
        if (REQUEST_BODY_END.equals(evt) || REQUEST_HEADERS_END.equals(evt)) {
            mLastWriteStamp = timestamp;
        }
        mEventMap.put(evt, timestamp);
    }

    /**
     * Returns end minus start, or 0 when either name is empty or either timestamp is missing.
     * Negative gaps from a wall clock set backwards are clamped to 0: start 1000 and end 1045 give
     * 45, while end 990 gives 0.
     */
    private long eventTimeCost(String startEvt, String endEvt) {
        if (TextUtils.isEmpty(startEvt) || TextUtils.isEmpty(endEvt)) {
            return 0;
        }

        Long endEvtTimestamp = mEventMap.get(endEvt);
        Long startEvtTimestamp = mEventMap.get(startEvt);

        if (endEvtTimestamp == null || startEvtTimestamp == null) {
            return 0;
        }

        long cost = endEvtTimestamp - startEvtTimestamp;
        cost = cost < 0 ? 0 : cost;

        return cost;

    }

    /**
     * Sums the costs across attempts. If a first attempt fails after 100 ms, it has no
     * CONNECT_END, so it adds 0 to connect cost, though its DNS pair is still counted. A second
     * attempt of 80 ms then makes mConnectCost 80.
     */
    private void calculateConnectingEventsTime() {
        if (mEventMap == null || mEventMap.isEmpty()) {
            return;
        }

        mDnsCost += eventTimeCost(DNS_START, DNS_END);
        mConnectCost += eventTimeCost(CONNECT_START, CONNECT_END);
        mSSLCost += eventTimeCost(SECURE_CONNECT_START, SECURE_CONNECT_END);
    }

    /**
     * Request cost runs from headers start to body end when a body was written, otherwise to
     * headers end. For example, headersStart 1000, headersEnd 1005 and bodyEnd 1040 give 40. If
     * neither response end is present, mResponseCost keeps its current value.
     */
    private void calculateConnectedEventsTime() {
        if (mEventMap == null || mEventMap.isEmpty()) {
            return;
        }

        if (mEventMap.containsKey(REQUEST_BODY_END)) {
            mRequestCost = eventTimeCost(REQUEST_HEADERS_START, REQUEST_BODY_END);
        } else {
            mRequestCost = eventTimeCost(REQUEST_HEADERS_START, REQUEST_HEADERS_END);
        }

        if (mEventMap.containsKey(RESPONSE_BODY_END)) {
            mResponseCost = eventTimeCost(RESPONSE_HEADERS_START, RESPONSE_BODY_END);
        } else if (mEventMap.containsKey(RESPONSE_HEADERS_END)) {
            mResponseCost = eventTimeCost(RESPONSE_HEADERS_START, RESPONSE_HEADERS_END);
        }
    }

    /**
     * Acts only when REQUEST_HEADERS_START is already recorded, meaning an earlier exchange of
     * this call wrote its headers. The costs must be computed before the keys are removed, or they
     * would come out as 0.
     */
    private void checkFollowUpRequests(Call call, final String eventName) {
        // 已记录过请求头事件，说明这是同一个 Call 的后续请求，先缓存上一次请求的数据
        if (mEventMap.containsKey(REQUEST_HEADERS_START)) {

            /** 计算本次的时间 */
            calculateConnectedEventsTime();

            /** 清理没用的数据 */
            removeConnectedEvents();

            // cacheOnceReqResp receives this listener while it still holds the previous exchange's
            // values, so this must precede the resets below.
            LJTSHttpBean trafficHttpBean = LJTSUploadManager.getInstance().cacheOnceReqResp(this);
            if (trafficHttpBean != null) {
                trafficHttpBean.requestId = mRequestId;
                http.add(trafficHttpBean);
            }

            // Zeroes the derived costs but leaves the call-level keys, mIOException and
            // mResponseOverTimestamp as they are.
            reInitAllEventTime();

            /** 后续请求 */
            mCall = call;
            mRequest = null;
            mResponse = null;
            mResponseBodylength = 0;
            mRequestBodylength = 0;
            mRequestId = null;
            mRemoteAddress = null;
            // The follow-up exchange is timed from this moment rather than from callStart.
            mRequestStartTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Leaves mLastWriteStamp and the event map untouched; only the derived costs and the
     * first-read latch are reset.
     */
    private void reInitAllEventTime() {
        mDnsCost = 0;
        mConnectCost = 0;
        mSSLCost = 0;
        mFirstPacketCost = 0;
        mRequestCost = 0;
        mResponseCost = 0;
        mIsFirstRead = false;
    }

    /**
     * Runs after the call's beans are handed off and returns every field and the http list to
     * their empty state.
     */
    private void reInitAll() {
        reInitAllEventTime();

        if (mEventMap != null ) {
            mEventMap.clear();
        }

        mRequestStartTimestamp = 0;
        mResponseOverTimestamp = 0;
        mCall = null;
        mRequest = null;
        mResponse = null;
        mResponseBodylength = 0;
        mRequestBodylength = 0;
        mIOException = null;
        mRequestId = null;
        mRemoteAddress = null;

        if (http != null) {
            http.clear();
        }
    }

    /**
     * Gives each Call its own listener, so concurrent calls never share the map or the cost
     * fields.
     */
    public static final Factory FACTORY = new Factory() {
                                            @Override
                                            public EventListener create(@NonNull Call call) {
                                                return new LJTSHttpEventListener();
                                            }
                                        };

    /**
     * Rebuilds a listener through the Parcel constructor, which restores only the six costs.
     */
    public static final Creator<LJTSHttpEventListener> CREATOR = new Creator<LJTSHttpEventListener>() {
                                                                @Override
                                                                public LJTSHttpEventListener createFromParcel(Parcel source) {
                                                                    return new LJTSHttpEventListener(source);
                                                                }

                                                                @Override
                                                                public LJTSHttpEventListener[] newArray(int size) {
                                                                    return new LJTSHttpEventListener[size];
                                                                }
                                                            };

    /**
     * Private, so instances come only from FACTORY or CREATOR.
     */
    private LJTSHttpEventListener() {
        super();
        mEventMap = new HashMap<String, Long>();
    }

    /**
     * Writes just the six costs, in a fixed order that the Parcel constructor reads back
     * identically; reordering one side corrupts the values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mDnsCost);
        dest.writeLong(mConnectCost);
        dest.writeLong(mSSLCost);
        dest.writeLong(mFirstPacketCost);
        dest.writeLong(mRequestCost);
        dest.writeLong(mResponseCost);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel wrote.
     */
    private LJTSHttpEventListener(Parcel in) {
        super();
        mDnsCost = in.readLong();
        mConnectCost = in.readLong();
        mSSLCost = in.readLong();
        mFirstPacketCost = in.readLong();
        mRequestCost = in.readLong();
        mResponseCost = in.readLong();
    }

    /**
     * When a DNS(Domain Name System) lookup starts.
     * */
    @Override
    public void dnsStart(Call call, String domainName) {
        super.dnsStart(call, domainName);
        // Checked before recording, so a fresh DNS lookup after a finished exchange first flushes
        // that exchange.
        checkFollowUpRequests(call, DNS_START);

        // Fallback start time when callStart did not record one.
        if (mRequestStartTimestamp <= 0) {
            mRequestStartTimestamp = System.currentTimeMillis();
        }

        recordEventTime(DNS_START);
    }

    /** When a DNS(Domain Name System) lookup ends. */
    @Override
    public void dnsEnd(Call call,
                       String domainName,
                       List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
        recordEventTime(DNS_END);
    }

    /**
     * Prior to establishing a socket connection. Records the remote host address.
     */
    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);

        // Keeps the literal IP string of the target; a null socket address or an unresolved one
        // leaves it null.
        if (inetSocketAddress == null || inetSocketAddress.getAddress() == null) {
            mRemoteAddress = null;
        } else {
            mRemoteAddress = inetSocketAddress.getAddress().getHostAddress();
        }

        recordEventTime(CONNECT_START);
    }

    /**
     * After a connection is established. Accumulates the DNS, connect and SSL costs.
     */
    @Override
    public void connectEnd(Call call,
                           InetSocketAddress inetSocketAddress,
                           Proxy proxy, @Nullable Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // The order is record, then sum, then remove; removing first would lose this attempt's
        // costs.
        recordEventTime(CONNECT_END);
        calculateConnectingEventsTime();
        removeConnectingEvents();
    }

    /*
     * When a connection attempt fails. The request may still be retried on other routes, so this
     * may be called several times before callFailed(Call, IOException).
     */
    @Override
    public void connectFailed(Call call,
                              InetSocketAddress inetSocketAddress,
                              Proxy proxy,
                              @Nullable Protocol protocol,
                              IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // Failed attempts are summed and cleared the same way, so a retry on another route
        // measures only its own pairs.
        recordEventTime(CONNECT_FAILED);
        calculateConnectingEventsTime();
        removeConnectingEvents();
    }

    /*
     * When a connection has been acquired for the call, either newly created or reused from the
     * connection pool.
     */
    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);

        // For reused pooled connections no DNS or connect events fire, so this is the fallback
        // start time.
        if (mRequestStartTimestamp <= 0) {
            mRequestStartTimestamp = System.currentTimeMillis();
        }
        recordEventTime(CONNECTION_ACQUIRED);
    }

    /*
     * When the connection acquired for the call is released.
     */
    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        recordEventTime(CONNECTION_RELEASED);

        // Provisional end time; callEnd or callFailed overwrites it later.
        mResponseOverTimestamp = System.currentTimeMillis();
    }

    /* When the TLS handshake starts. */
    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        recordEventTime(SECURE_CONNECT_START);
    }

    /*
     * After the TLS handshake has completed successfully.
     */
    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        recordEventTime(SECURE_CONNECT_END);
    }

    /*
     * When the call starts executing.
     */
    @Override
    public void callStart(Call call) {
        super.callStart(call);
        // With stats disabled mCall stays unset and nothing is recorded for this call.
        if (!LJTrafficStats.isEnabled()) {
            return;
        }

        mCall = call;
        recordEventTime(CALL_START);
        // Aligns the start with the recorded callStart and overwrites any fallback value.
        mRequestStartTimestamp = getCallStartAtMillis();
    }

    /* When the call completes successfully. */
    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        if (!LJTrafficStats.isEnabled()) {
            return;
        }

        recordEventTime(CALL_END);
        mResponseOverTimestamp = getCallEndAtMillis();

        /** 计算时间 */
        calculateConnectedEventsTime();

        // If headers were never written, the call's original request is used instead.
        if (mRequest == null) {
            mRequest = call.request();
        }

        // Builds the bean for the final (or only) exchange; a null result is simply skipped.
        LJTSHttpBean trafficHttpBean = LJTSUploadManager.getInstance().cacheOnceReqResp(this);
        if (trafficHttpBean != null) {
            trafficHttpBean.requestId = mRequestId;
            http.add(trafficHttpBean);
        }

        /** 记录流量对象 */
        LJTSUploadManager.getInstance().cacheHttpCall(http);

        /** 重置状态数据 */
        reInitAll();
    }

    /*
     * When the call fails.
     */
    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        if (!LJTrafficStats.isEnabled()) {
            return;
        }

        recordEventTime(CALL_FAILED);
        mResponseOverTimestamp = getCallFailedAtMillis();

        /** 计算时间 */
        calculateConnectedEventsTime();
        // Stored before cacheOnceReqResp runs so the bean can carry the failure through
        // getIOException.
        mIOException = ioe;

        if (mRequest == null) {
            mRequest = call.request();
        }

        LJTSHttpBean trafficHttpBean = LJTSUploadManager.getInstance().cacheOnceReqResp(this);
        if (trafficHttpBean != null) {
            trafficHttpBean.requestId = mRequestId;
            http.add(trafficHttpBean);
        }

        /** 记录流量对象 */
        LJTSUploadManager.getInstance().cacheHttpCall(http);

        /** 重置状态数据 */
        reInitAll();
    }

    /*
     * Before the request headers are written. A second occurrence within one call marks a
     * follow-up request.
     */
    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);

        // The check must run before recording, because once REQUEST_HEADERS_START is stored, every
        // call to the check would treat itself as a follow-up.
        checkFollowUpRequests(call, REQUEST_HEADERS_START);
        recordEventTime(REQUEST_HEADERS_START);
    }

    /*
     * After the request headers have been written.
     */
    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);

        recordEventTime(REQUEST_HEADERS_END);

        // The request as actually written, which getRequest prefers over the call's original.
        mRequest = request;
    }

    /*
     * When the reader starts attempting to read the response body. Response head is not included.
     */
    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        recordEventTime(RESPONSE_BODY_START);
    }

    /*
     * When reading the response body is fully completed. Response head is not included.
     */
    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEventTime(RESPONSE_BODY_END);

        // The end time moves to the moment the body is fully read, and byteCount is kept as the
        // response body size.
        mResponseOverTimestamp = System.currentTimeMillis();
        mResponseBodylength = byteCount;
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        recordEventTime(REQUEST_BODY_START);
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);

        recordEventTime(REQUEST_BODY_END);

        mRequestBodylength = byteCount;

    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);

        recordEventTime(RESPONSE_HEADERS_START);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        recordEventTime(RESPONSE_HEADERS_END);

        mResponseOverTimestamp = System.currentTimeMillis();
        mResponse = response;

        if (mResponse != null) {
            // Builds the id from the URL string immediately followed by the sent millis, then ";"
            // and the received millis, passed through LJQTools.md5. The same exchange therefore
            // always yields the same id.
            mRequestId = LJQTools.md5(mResponse.request().url().toString() + mResponse.sentRequestAtMillis() + ";"
                    + mResponse.receivedResponseAtMillis());
        }

    }

    /**
     * After callEnd or callFailed these getters read 0 or null, because reInitAll has already run.
     */
    public long getDnsCost() {
        return mDnsCost;
    }

    public long getSSLCost() {
        return mSSLCost;
    }

    public long getConnectCost() {
        return mConnectCost;
    }

    public long getFirstPacketCost() {
        return mFirstPacketCost;
    }

    public long getRequestCost() {
        return mRequestCost;
    }

    public long getResponseCost() {
        return mResponseCost;
    }

    public long getRequestStartAtMillis() {
        return mRequestStartTimestamp;
    }

    public long getResponseOverAtMillis() {
        return mResponseOverTimestamp;
    }

    public IOException getIOException() {
        return mIOException;
    }

    public Response getResponse() {
        return mResponse;
    }

    /**
     * Prefers the written request, then the call's original request, else null.
     */
    public Request getRequest() {
        if (mRequest != null) {
            return mRequest;
        }

        if (mCall != null) {
            return mCall.request();
        }

        return null;
    }

    public String getRemoteAddress() {
        return mRemoteAddress;
    }

    /**
     * Accepts a read time only if it is after the last write, less than MAX_FIRST_PKG_COST_MILLIS
     * after it, and no read has yet been counted. For example, a last write at 5000 and a read at
     * 5120 give 120; a read at 26000 is a 21000 gap and is ignored.
     */
    public void recordFirstPackageTime(long timestamp) {
        if (timestamp > mLastWriteStamp && timestamp - mLastWriteStamp < MAX_FIRST_PKG_COST_MILLIS && !mIsFirstRead) {
            mIsFirstRead = true;
            mFirstPacketCost = (int) (timestamp - mLastWriteStamp);
        }

    }

    public long getRequestBodylength() {
        return mRequestBodylength;
    }

    public long getResponseBodylength() {
        return mResponseBodylength;
    }

}
