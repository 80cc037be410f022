/*
 * An empty singleton object that declares no members or state.
 */
package com.lansaren.dimensionplus.net

object OkHttpUtils
