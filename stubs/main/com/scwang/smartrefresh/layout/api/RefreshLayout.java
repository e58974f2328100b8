// Stand-in for SmartRefreshLayout v1's RefreshLayout (com.scwang.smartrefresh.layout.api): what the
// refresh and load-more callbacks are handed; SmartRefreshLayout implements it.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares nothing in this stub, unlike the library's RefreshLayout, which declares finishRefresh
 * and finishLoadMore.
 */
public interface RefreshLayout {
}
