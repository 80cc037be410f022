/* Stand-in for SmartRefreshLayout v1 (com.scwang.smartrefresh, not served by any registry): only the members the app calls. */
package com.scwang.smartrefresh.layout.api;

/** The layout's side handed to a header in onInitialized; the app's header calls nothing on it. */
public interface RefreshKernel {
}
