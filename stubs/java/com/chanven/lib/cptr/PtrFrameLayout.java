// Stand-in for the pull-to-refresh library com.chanven.lib.cptr (Chanven CommonPullToRefresh, not served by any registry).
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * Wraps one content view (from the layout): a text header shown while pulling down / refreshing above it, and the
 * load-more footer (id loadmore_default_footer_tv) under it. A pull past 60dp at the content's top, or autoRefresh,
 * calls the handler's onRefreshBegin; refreshComplete ends it. Scrolling a list to its end, or a tap on the footer,
 * calls loadMore while load more is enabled.
 */
public class PtrFrameLayout extends LinearLayout {
    private PtrHandler mPtrHandler;
    private OnLoadMoreListener mLoadMoreListener;
    private View mContent;
    private TextView mHeader;
    private TextView mFooter;
    private boolean mRefreshing, mPulling, mLoadMoreEnable, mLoadingMore, mNoMoreData;
    private float mDownY;
    private final int mTouchSlop;
    private final float mRefreshDistance;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A fixed 60dp pull distance; the library instead derives it from the header's height
        // times a ratio, 1.2 by default.
        mRefreshDistance = 60 * context.getResources().getDisplayMetrics().density;
        mHeader = bar(context);
        mFooter = bar(context);
        mFooter.setId(R.id.loadmore_default_footer_tv);
        mFooter.setText("点击加载更多");
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
    }

    private static TextView bar(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(0, pad, 0, pad);
        tv.setVisibility(GONE);
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        if (mContent != null && mContent.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT) {
            mContent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // The header is a plain TextView added as a child above the content, where the library
        // uses its own header view with a progress indicator and last-update time.
        addView(mHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mFooter, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mContent instanceof AbsListView) {
            ((AbsListView) mContent).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    if (state == SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() >= view.getCount() - 1) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        }
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Starts a refresh as if pulled (atOnce: no animation here either way). */
    public void autoRefresh(boolean atOnce) {
        if (mRefreshing || mPtrHandler == null) {
            return;
        }
        mRefreshing = true;
        mNoMoreData = false;
        mFooter.setText("点击加载更多");
        updateFooter();
        mHeader.setText("正在刷新...");
        mHeader.setVisibility(VISIBLE);
        mPtrHandler.onRefreshBegin(this);
    }

    public void refreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && !mRefreshing && mPtrHandler != null && dy > mTouchSlop
                        && mPtrHandler.checkCanDoRefresh(this, mContent, mHeader)) {
                    mPulling = true;
                }
                // Only the header's text and visibility change while pulling; unlike the library,
                // neither header nor content is moved with the finger.
                if (mPulling) {
                    mHeader.setText(dy > mRefreshDistance ? "松开刷新" : "下拉刷新");
                    mHeader.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    mPulling = false;
                    mHeader.setVisibility(GONE);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > mRefreshDistance) {
                        autoRefresh(true);
                    }
                    return true;
                }
                break;
        }
        return mPulling;
    }

    private void loadMore() {
        if (!mLoadMoreEnable || mLoadingMore || mNoMoreData || mRefreshing || mLoadMoreListener == null) {
            return;
        }
        mLoadingMore = true;
        mFooter.setText("正在加载...");
        mLoadMoreListener.loadMore();
    }

    /** Ends a load more; without more data the footer says so and loading stops. */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        if (hasMore) {
            mFooter.setText("点击加载更多");
        } else {
            setNoMoreData();
        }
    }

    public void setNoMoreData() {
        mLoadingMore = false;
        mNoMoreData = true;
        mFooter.setText("没有更多了");
        updateFooter();
    }

    /** The footer shows while enabled, and also after setNoMoreData until enabled again or refreshed. */
    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        if (enable && mNoMoreData) {
            mNoMoreData = false;
            mFooter.setText("点击加载更多");
        }
        updateFooter();
    }

    private void updateFooter() {
        mFooter.setVisibility(mLoadMoreEnable || mNoMoreData ? VISIBLE : GONE);
    }
}
