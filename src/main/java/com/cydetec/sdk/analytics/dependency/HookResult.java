package com.cydetec.sdk.analytics.dependency;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Result of a woven hook: 1 = the event was handled (consumed), 2 = not handled, the original
 * listener goes on as usual.
 */
@Retention(RetentionPolicy.SOURCE)
@IntDef({1, 2})
public @interface HookResult {
}
