/*
 * Holds a user's uid, token, identity and an optional, nullable source.
 */
package com.lansaren.android.model

data class UserInfo(
    val uid: String,
    val token: String,
    val identity: String,
    val userSource: String?
)
