/*
 * Declares a singleton object that has no constants or members.
 */
package com.lansaren.android.manage.project

object ModifyStatusCode
