/*
 * Runtime-retained method annotation carrying one required string, kept by @Keep so reflection
 * still finds it.
 */
package com.lansaren.android.module.annotation;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface Method {
    String value();
}
