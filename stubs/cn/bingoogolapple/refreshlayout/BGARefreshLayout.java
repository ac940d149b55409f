/*
 * Stand-in for the BGARefreshLayout library (not served by any registry here): a vertical layout
 * around one content list (RecyclerView or AbsListView). Pulling down at the top of the list, or
 * a(), starts a refresh through the delegate until d(); scrolling to the end of the list asks the
 * delegate for more and shows the loading-more footer until b().
 */
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private final int touchSlop;
    private final float pullThreshold;
    private BGARefreshLayoutDelegate delegate;
    private a_2 holder;
    private boolean showLoadingMoreView;
    private View content;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean pulling;
    private float downY;

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        if (content == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) content.getLayoutParams();
        lp.height = 0;
        lp.weight = 1;
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // The end is the last item laid out at the bottom; canScrollVertically only
                    // estimates a grid's length and misses a last row of no height.
                    View last = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                    if (dy > 0 && last != null
                            && recyclerView.getChildAdapterPosition(last) == recyclerView.getAdapter().getItemCount() - 1
                            && last.getBottom() <= recyclerView.getHeight() - recyclerView.getPaddingBottom()) {
                        beginLoadingMore();
                    }
                }
            });
        } else if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() == view.getCount() - 1) {
                        beginLoadingMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                }
            });
        }
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        this.delegate = delegate;
    }

    public void setRefreshViewHolder(a_2 refreshViewHolder) {
        if (holder != null) {
            removeView(holder.header);
            removeView(holder.footer);
        }
        holder = refreshViewHolder;
        addView(holder.header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(holder.footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        showLoadingMoreView = isShowLoadingMoreView;
    }

    /** Begins refreshing: shows the header and tells the delegate. */
    public void a() {
        if (refreshing || delegate == null) {
            return;
        }
        refreshing = true;
        showHeader(a_2.REFRESHING);
        delegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    /** Ends loading more. */
    public void b() {
        loadingMore = false;
        if (holder != null) {
            holder.footer.setVisibility(GONE);
        }
    }

    /** Ends refreshing. */
    public void d() {
        refreshing = false;
        if (holder != null) {
            holder.header.setVisibility(GONE);
        }
    }

    private void beginLoadingMore() {
        if (loadingMore || refreshing || delegate == null || !showLoadingMoreView
                || holder == null || !holder.loadingMoreEnabled) {
            return;
        }
        if (delegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            loadingMore = true;
            holder.footer.setVisibility(VISIBLE);
        }
    }

    private void showHeader(String word) {
        if (holder != null) {
            holder.header.setText(word);
            holder.header.setVisibility(VISIBLE);
        }
    }

    private boolean canPull() {
        return !refreshing && holder != null && delegate != null
                && (content == null || !content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getY() - downY > touchSlop && canPull()) {
            pulling = true;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!pulling && dy > touchSlop && canPull()) {
                    pulling = true;
                }
                if (pulling) {
                    showHeader(dy > pullThreshold ? a_2.RELEASE : a_2.PULL);
                }
                return pulling;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy > pullThreshold) {
                        a();
                    } else if (!refreshing) {
                        holder.header.setVisibility(GONE);
                    }
                    return true;
                }
                return false;
            default:
                return pulling;
        }
    }
}
