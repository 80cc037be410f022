/*
 * Declares an empty singleton object with no members.
 */
package com.lansaren.android.utils

object GlideUtil
