package com.cydetec.ljlog.protocol;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an int that is a KeLog level: 1 normal, 2 warning, 3 error.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface KeLogLevel {
}
