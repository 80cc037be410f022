/*
 * Chainable editor contract mirroring SharedPreferences.Editor: put, remove and clear return the
 * editor, and commit, which reports success, or apply finishes the batch.
 */
package com.cydetec.common.sp.core.internal;

import androidx.annotation.Nullable;

import java.util.Set;

/**
 * SharedPreferences.Editor
 */
public interface BinderEditor {
    BinderEditor putString(String key, @Nullable String value);

    BinderEditor putStringSet(String key, @Nullable Set<String> values);

    BinderEditor putInt(String key, int value);

    BinderEditor putLong(String key, long value);

    BinderEditor putFloat(String key, float value);

    BinderEditor putBoolean(String key, boolean value);

    BinderEditor remove(String key);

    BinderEditor clear();

    boolean commit();

    void apply();

}
