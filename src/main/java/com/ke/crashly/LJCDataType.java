/*
 * Annotation whose string constants name the crash and blocking categories; CLASS retention keeps
 * it in class files but not visible through runtime reflection.
 */
package com.ke.crashly;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface LJCDataType {
    String JAVA_CRASH = "JAVA_CRASH";
    String NATIVE_CRASH = "NATIVE_CRASH";
    String ANR_EXCEPTION = "ANR_EXCEPTION";
    String SYSTEM_WATCHDOG = "SYSTEM_WATCHDOG";
    String KERNEL_PAINC = "KERNEL_PAINC";
    String UI_BLOCK = "UI_BLOCK";
}
