/*
 * Implements DisposeRiskStrategyCallBack while holding a public IRouterCallback; its callback,
 * taking a DisposeRiskStrategyResult, is a native method.
 */
package com.ke.riskplatform;

import com.cydetec.router2.IRouterCallback;

import sulpnoisnemid.eeslaer.moc.StubApp;

public class RiskManagerRouter$3 implements DisposeRiskStrategyCallBack {
	public IRouterCallback callback;

	static {
		StubApp.interface11(33166);
	}

	@Override
	public native void onResult(DisposeRiskStrategyResult result);
}
