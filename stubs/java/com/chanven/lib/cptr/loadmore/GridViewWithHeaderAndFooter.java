// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (Chanven CommonPullToRefresh, not served by any registry).
// The load-more footer is shown by the PtrFrameLayout around it, under the grid.
package com.chanven.lib.cptr.loadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridViewWithHeaderAndFooter extends GridView {
    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
