package com.cydetec.common.utils.kelog;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that is a KeLog type (KeLogConstants types).
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface UtilsKeLogType {
}
