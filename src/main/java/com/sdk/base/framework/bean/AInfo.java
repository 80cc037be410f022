/*
 * Mutable holder with public fields and matching getters and setters. toString renders every field
 * through BeanFormatter.format.
 */
package com.sdk.base.framework.bean;

import com.sdk.util.BeanFormatter;
import com.tencent.matrix.trace.core.AppMethodBeat;

/**
 * 运行中的应用信息
 */
public class AInfo {

	public String pk;// 应用包名
	public String n;// 应用名
	public String v;
	public int c;
	public String md5;// 应用md5校验码

	public int getC() {
		return c;
	}

	public String getMd5() {
		return md5;
	}

	public String getN() {
		return n;
	}

	public String getPk() {
		return pk;
	}

	public String getV() {
		return v;
	}

	public void setC(int c) {
		this.c = c;
	}

	/**
	 * Writes md5 exactly as setMd5 does, so the two setters can be used in place of each other.
	 */
	public void setCode(String md5) {
		this.md5 = md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public void setN(String n) {
		this.n = n;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public void setV(String v) {
		this.v = v;
	}

	@Override
	public String toString() {
		// The entry and exit markers share one id and wrap the formatter call.
		AppMethodBeat.i(131490);
		String result = BeanFormatter.format(this);
		AppMethodBeat.o(131490);
		return result;
	}
}
