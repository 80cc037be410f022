/*
 * Gson TypeToken for a map with nullable String keys and values.
 */
package com.ke.control

import com.google.gson.reflect.TypeToken

internal class LJCloudConfigMapType : TypeToken<HashMap<String?, Any?>>()
