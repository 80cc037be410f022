package com.cydetec.common.utils.kelog;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that is a KeLog level (KeLogConstants levels).
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface UtilsKeLogLevel {
}
