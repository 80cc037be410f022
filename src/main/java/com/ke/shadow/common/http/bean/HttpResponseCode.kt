/*
 * Empty object, with no constants defined for response codes.
 */
package com.ke.shadow.common.http.bean

object HttpResponseCode
