// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (Chanven CommonPullToRefresh, not served by any registry).
package com.chanven.lib.cptr;

import android.view.View;

/** Lets a refresh start when the content is scrolled to its top. */
public abstract class PtrDefaultHandler implements PtrHandler {
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !content.canScrollVertically(-1);
    }
}
