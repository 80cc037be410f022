/*
 * Mutable holder for device details with public fields and getter and setter pairs. toString
 * renders every field through BeanFormatter.format.
 */
package com.sdk.base.framework.bean;

import com.sdk.util.BeanFormatter;
import com.tencent.matrix.trace.core.AppMethodBeat;

import java.util.ArrayList;

public class PInfo {
	public String c; // 设备国家
	public String mac; // 设备mac
	public String n; // 设备品牌
	public String os; // 设备当前安卓版本
	/**
	 * setImei stores the caller's list reference, so later changes to that list show through
	 * getImei and toString. It is null until set.
	 */
	public ArrayList<String> imei;

	public String getC() {
		return this.c;
	}

	public ArrayList<String> getImei() {
		return this.imei;
	}

	public String getMac() {
		return this.mac;
	}

	public String getN() {
		return this.n;
	}

	public String getOs() {
		return this.os;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setImei(ArrayList<String> imei) {
		this.imei = imei;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String toString() {
		AppMethodBeat.i(133504);
		String result = BeanFormatter.format(this);
		AppMethodBeat.o(133504);
		return result;
	}
}
