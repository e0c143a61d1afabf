/*
 * ListView with a pull-down header that starts a refresh, and a footer that loads more when the
 * list stops at its last row or the footer is tapped. While the first row is visible, touch moves
 * drive the states IDLE, PULL and RELEASE; lifting in RELEASE calls the refresh listener, and a
 * true return ends the refresh at once. The header is always in the list and is hidden by a
 * negative top padding equal to its height. The footer is in the list only while a
 * LoadMoreListener is set.
 */
package com.ralsazo.customLib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsazo.stu.R;

/**
 * 下拉刷新, 滑到底(或点底部)加载更多的 ListView。
 * 下拉松手回调 onRefresh, doRefresh 只显示刷新头。
 * 监听器返回 true 表示已做完; 返回 false 则等 doneRefresh / doneMore。
 * 刷新或加载中点头部/底部即取消, 回调 onCancelRefresh / onCancelLoadMore。
 */
public class DynamicListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListener {
        boolean onRefresh(DynamicListView view);

        void onCancelRefresh(DynamicListView view);
    }

    public interface LoadMoreListener {
        boolean onLoadMore(DynamicListView view);

        void onCancelLoadMore(DynamicListView view);
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

    private final View header, footer;
    private final int headerHeight;
    private RefreshListener refreshListener;
    private LoadMoreListener moreListener;
    private int state = IDLE;
    private boolean loadingMore;
    private float startY = -1;

    public DynamicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = getResources().getDimensionPixelSize(R.dimen.dynamic_header_height);
        LayoutInflater inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.dynamic_list_header, this, false);
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A header tap only cancels a refresh in progress; in any other state it does
                // nothing.
                if (state == REFRESHING) {
                    setState(IDLE, 0);
                    if (refreshListener != null) refreshListener.onCancelRefresh(DynamicListView.this);
                }
            }
        });
        // Starts hidden: IDLE with height 0 gives a top padding of minus headerHeight.
        setState(IDLE, 0);
        // Added as not selectable, so item clicks never report the header.
        addHeaderView(header, null, false);
        footer = inflater.inflate(R.layout.dynamic_list_footer, this, false);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When idle, a footer tap starts loading; while loading, it ends the load and
                // tells the listener it was cancelled.
                if (!loadingMore) {
                    loadMore();
                } else {
                    doneMore();
                    if (moreListener != null) moreListener.onCancelLoadMore(DynamicListView.this);
                }
            }
        });
        // Goes through super so the list registers itself; onScrollStateChanged is what starts
        // loading more.
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(RefreshListener listener) {
        refreshListener = listener;
        // Removing the listener also hides any shown header, since pulls are then ignored.
        if (listener == null) setState(IDLE, 0);
    }

    /** null 关掉加载更多并去掉底部 */
    public void setOnMoreListener(LoadMoreListener listener) {
        // The footer is added or removed only when going between having and not having a listener,
        // so swapping one listener for another keeps exactly one footer.
        if (listener != null && moreListener == null) addFooterView(footer, null, false);
        else if (listener == null && moreListener != null) removeFooterView(footer);
        moreListener = listener;
    }

    /** 只显示刷新头; 刷新由调用者自己做, 完成后调 doneRefresh */
    public void doRefresh() {
        // Does nothing without a listener or while already refreshing, so repeated calls do not
        // reset the header.
        if (refreshListener == null || state == REFRESHING) return;
        setState(REFRESHING, headerHeight);
        // Scrolls to the top so the fully shown header is on screen.
        setSelection(0);
    }

    /** 用户下拉松手: 显示刷新头并回调 onRefresh */
    private void pullRefresh() {
        if (refreshListener == null || state == REFRESHING) return;
        doRefresh();
        // True means the refresh finished inside the callback, so the header is hidden at once;
        // false leaves it shown until doneRefresh.
        if (refreshListener.onRefresh(this)) doneRefresh();
    }

    public void doneRefresh() {
        setState(IDLE, 0);
    }

    public void doneMore() {
        loadingMore = false;
        footer.findViewById(R.id.dynamic_progress).setVisibility(GONE);
        ((TextView) footer.findViewById(R.id.dynamic_text)).setText(R.string.dynamic_more);
    }

    private void loadMore() {
        // The loadingMore flag keeps later scroll stops from starting a second load while one
        // runs.
        if (moreListener == null || loadingMore) return;
        loadingMore = true;
        footer.findViewById(R.id.dynamic_progress).setVisibility(VISIBLE);
        ((TextView) footer.findViewById(R.id.dynamic_text)).setText(R.string.dynamic_loading);
        // As with refresh, true ends the load at once; false keeps the progress shown until
        // doneMore.
        if (moreListener.onLoadMore(this)) doneMore();
    }

    /** height: 头部露出的高度 */
    private void setState(int newState, int height) {
        state = newState;
        // Padding is the shown height minus headerHeight, with the height capped at twice
        // headerHeight. With headerHeight 60, height 0 gives -60 (hidden), 60 gives 0 (fully
        // shown), and a 200 pull is capped at 120, giving 60 extra space above the header.
        header.setPadding(0, Math.min(height, headerHeight * 2) - headerHeight, 0, 0);
        header.findViewById(R.id.dynamic_progress).setVisibility(newState == REFRESHING ? VISIBLE : GONE);
        ((TextView) header.findViewById(R.id.dynamic_text)).setText(newState == RELEASE
                ? R.string.dynamic_release : newState == REFRESHING ? R.string.dynamic_refreshing : R.string.dynamic_pull);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Pull handling is skipped while refreshing or when there is no listener; the event still
        // reaches the ListView unless a pull consumed it.
        if (refreshListener != null && state != REFRESHING) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can only start when the header row is the first visible position; -1
                    // means no start point is recorded.
                    startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the list reaches the top partway through a gesture, the pull is measured
                    // from that point.
                    if (startY < 0 && getFirstVisiblePosition() == 0) startY = ev.getY();
                    if (startY >= 0) {
                        // 拉动距离的一半作为头部露出的高度
                        int pull = (int) (ev.getY() - startY) / 2;
                        // Example: start y=100, now y=260, so pull is 80; with headerHeight 60
                        // that is RELEASE. Returning true keeps the list from scrolling while the
                        // header is dragged.
                        if (pull > 0) {
                            setState(pull >= headerHeight ? RELEASE : PULL, pull);
                            return true;
                        }
                        // Dragging back above the start point hides the header again and lets the
                        // list scroll normally.
                        if (state != IDLE) setState(IDLE, 0);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    if (state == RELEASE) {
                        // The header keeps its dragged padding until pullRefresh moves it to
                        // REFRESHING at exactly headerHeight.
                        state = IDLE;
                        pullRefresh();
                    } else if (state == PULL) {
                        setState(IDLE, 0);
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The count check needs at least one data row, so a list holding only header and footer never
     * starts a load.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 停在最后一行(底部)时加载更多
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount())
            loadMore();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
