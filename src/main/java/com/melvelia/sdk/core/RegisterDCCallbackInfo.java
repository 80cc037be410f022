/*
 * Declares an empty final type with no fields or methods, so instances carry no data.
 */
package com.melvelia.sdk.core;

public final class RegisterDCCallbackInfo {
}
