/**
 * Limits this package's API to use within the same library through androidx RestrictTo.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.cydetec.sdk.analytics.internal;

import androidx.annotation.RestrictTo;
