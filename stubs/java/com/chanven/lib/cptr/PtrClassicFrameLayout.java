// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (Chanven CommonPullToRefresh, not served by any registry).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

/** The frame with the library's default text header and footer. */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
