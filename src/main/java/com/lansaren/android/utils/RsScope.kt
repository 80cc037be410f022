/*
 * An empty class, annotated so that code shrinkers keep it.
 */
package com.lansaren.android.utils

import androidx.annotation.Keep

@Keep
class RsScope
