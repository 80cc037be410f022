/*
 * Marks a type with one required name; runtime retention and @Keep keep it readable by reflection
 * on the class.
 */
package com.lansaren.android.module.annotation;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Module注解 用于标记module
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Keep
public @interface Module {
    String name();
}
