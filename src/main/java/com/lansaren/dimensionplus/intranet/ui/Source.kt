/*
 * Lists the two origins, each carrying a lowercase string in form.
 */
package com.lansaren.dimensionplus.intranet.ui

enum class Source(val form: String) {
    MAIN("main"),
    SETTING("setting")
}
