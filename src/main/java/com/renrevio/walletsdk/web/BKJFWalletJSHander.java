/*
 * Handles one named JavaScript bridge call. When the incoming handler name matches the one given
 * at construction, the response text is parsed into a string map. Its action and business
 * parameters are then dispatched through BKJFWalletBusinessUtils together with the scheme view and
 * callback. A generic failure payload goes back to JavaScript if that dispatch returns false.
 */
package com.renrevio.walletsdk.web;

import android.content.Context;

import com.renrevio.walletsdk.common.jsbridge.bridge.BKJFJSBridgeCallBackFunction;
import com.renrevio.walletsdk.common.jsbridge.jsweb.BKJFJSHandler;
import com.renrevio.walletsdk.common.utils.BKJFWalletBusinessUtils;
import com.renrevio.walletsdk.common.utils.BKJFWalletLog;
import com.renrevio.walletsdk.contract.BKWalletBusiness;
import com.renrevio.walletsdk.contract.IBKWalletSchemeView;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.Map;

/**
 * <p>
 * js调用总处理
 */
public class BKJFWalletJSHander implements BKJFJSHandler {

    private final static String RESPONSE_ACTION       = "action"; //JS响应行为处理

    private final static String RESPONSE_BUPARAMETERS = "buParameters";  //JS响应业务参数

    private IBKWalletSchemeView mView;

    //方法名称
    private String              mHandlerName;

    public BKJFWalletJSHander(String handlerName, IBKWalletSchemeView schemeView) {
        mHandlerName = handlerName;
        mView = schemeView;
    }

    @Override
    public void onHandler(String handlerName, String responseData, BKJFJSBridgeCallBackFunction callBackFunction, Context context) {
        AppMethodBeat.i(71974);
        BKJFWalletLog.e("js---handlerName===>" + handlerName + " responseData===>" +
                responseData);
        // Calls for any other handler name are ignored and get no callback at all.
        if (handlerName.equals(mHandlerName)) {
            Map<String, String> map = BKJFWalletBusinessUtils.parseJSResponse(responseData);

            boolean result = BKJFWalletBusinessUtils.parseJSCallAction(map.get(RESPONSE_ACTION), map.get(RESPONSE_BUPARAMETERS), mView, callBackFunction, context);

            // Without a callback the failure is simply not reported back to the page.
            if (!result && callBackFunction != null) {
                callBackFunction.onCallBack(BKWalletBusiness.callJSFailedNoneJson());
            }

        }
        AppMethodBeat.o(71974);
    }
}
