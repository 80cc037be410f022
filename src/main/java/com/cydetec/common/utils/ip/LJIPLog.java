/*
 * Static helpers named by level, used by the IP client, with a single-message form and a
 * format-with-arguments form for each of d, e, i and w. The client passes one concatenated string
 * each time, so Java resolves its calls to the single-message overloads. A format form returns
 * early unless LJIPManager reports debug mode and there is a non-null format and at least one
 * argument. It then formats with Locale.US, so numbers come out the same on any device locale.
 */
package com.cydetec.common.utils.ip;

import java.util.Locale;

/**
 * 日志工具，仅在调试模式下格式化消息，不做输出
 */
public class LJIPLog {
	public static final String TAG = "LJIP";

	public static void d(String msg){
		LJIPManager.getDebugMode();
	}

	public static void d(String format, Object... args){
		if(!LJIPManager.getDebugMode()){
			return;
		}
		if(format == null)	return;
		if(args == null || args.length == 0 )	return;
		// String.format throws IllegalFormatException when format and args do not agree, and that
		// exception reaches the caller.
		String.format(Locale.US, format, args);
	}

	public static void e(String msg){
		LJIPManager.getDebugMode();
	}

	public static void e(String format, Object... args){
		if(!LJIPManager.getDebugMode()){
			return;
		}
		if(format == null)	return;
		if(args == null || args.length == 0 )	return;
		String.format(Locale.US, format, args);
	}

	public static void i(String msg){
		LJIPManager.getDebugMode();
	}

	public static void i(String format, Object... args){
		if(!LJIPManager.getDebugMode()){
			return;
		}
		if(format == null)	return;
		if(args == null || args.length == 0 )	return;
		String.format(Locale.US, format, args);
	}

	public static void w(String msg){
		LJIPManager.getDebugMode();
	}

	public static void w(String format, Object... args){
		if(!LJIPManager.getDebugMode()){
			return;
		}
		if(format == null)	return;
		if(args == null || args.length == 0 )	return;
		String.format(Locale.US, format, args);
	}
}
