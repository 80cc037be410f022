/*
 * A singleton object in the router package that declares no members.
 */
package com.lansaren.android.structure.router

object RouterPath {
}
