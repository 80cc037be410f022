/*
 * Makes put calls that can never throw to the caller.
 */
package com.sdk.base.framework.bean;

import com.tencent.matrix.trace.core.AppMethodBeat;

import org.json.JSONObject;

public class DataInfo extends JSONObject {
	/**
	 * 加入JSONObject，加一层异常处理
	 */
	public JSONObject putData(String key, Object value) {
		AppMethodBeat.i(136766);
		try {
			JSONObject put = super.put(key, value);
			AppMethodBeat.o(136766);
			return put;
		} catch (Exception e) {
		}
		AppMethodBeat.o(136766);
		return this;
	}
}
