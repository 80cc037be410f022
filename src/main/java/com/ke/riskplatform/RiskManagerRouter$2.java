/*
 * Implements GatherRiskDataCallBack while holding a public IRouterCallback; its one callback
 * method, which takes four strings, is native, so its body lives outside this Java class.
 */
package com.ke.riskplatform;

import com.cydetec.router2.IRouterCallback;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManagerRouter$2 implements GatherRiskDataCallBack {
	public IRouterCallback callback;

	static {
		StubApp.interface11(33165);
	}

	@Override
	public native void onGathered(String clientRiskData, String bizRiskData, String imeiHash,
			String androidIdHash);
}
