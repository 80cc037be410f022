/* Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh, not served by any registry): only the members the app calls. */
package com.scwang.smartrefresh.layout.constant;

/** How a header moves while pulled: Translate moves it together with the content. */
public enum SpinnerStyle {
    Translate
}
