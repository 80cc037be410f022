package com.ke.httpserver.database;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Sort order of APM record queries (by _id).
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({LJQOrderType.ASC, LJQOrderType.DESC})
public @interface LJQOrderType {
    String ASC = "ASC";
    String DESC = "DESC";
}
