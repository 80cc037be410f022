package com.cydetec.ljlog.protocol;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that is a KeLog type (the log's category).
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface KeLogType {
}
