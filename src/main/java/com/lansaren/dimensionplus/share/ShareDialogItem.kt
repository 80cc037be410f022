/*
 * Mutable pair of an icon resource id and display text for one share entry.
 */
package com.lansaren.dimensionplus.share

class ShareDialogItem(var iconRes: Int, content: String) {
    var text: String = content
}
