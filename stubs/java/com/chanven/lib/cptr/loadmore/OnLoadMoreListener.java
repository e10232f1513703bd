// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (Chanven CommonPullToRefresh, not served by any registry).
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
