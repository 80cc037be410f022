/*
 * A marker with no fields, so the class alone carries meaning; @Keep preserves it under code
 * shrinking.
 */
package com.lansaren.dimensionplus.event;

import androidx.annotation.Keep;

@Keep
public class UserLoginEvent {
}
