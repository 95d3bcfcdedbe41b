/*
 * Stand-in for the handmark pull-to-refresh library (com.handmark.pulltorefresh.library), which no
 * registry here serves. Written from this app's callers, with only the members they use, plus
 * showHeader() (the app's own addition: it starts a pull-down refresh) and showFooter() (its
 * pull-up counterpart, for code and tests that cannot drag a finger).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * A vertical box around a scrolling list or grid. Dragging down at the top of the list (or up at its
 * bottom, in Mode.BOTH) past the height of the loading row and letting go starts a refresh: the
 * loading row stays shown and the listener is called until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends AbsListView> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mLoadingHeight;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> mListener;
    private boolean mRefreshing;
    /** The gesture under way: 1 pulls the header down, -1 pulls the footer up, 0 none. */
    private int mPull;
    private float mDownY;
    private ListAdapter mAdapter;
    private View mEmptyView;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onInvalidated() {
            updateEmptyView();
        }
    };

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLoadingHeight = (int) (48 * getResources().getDisplayMetrics().density);
        // The inner view takes the tag's attributes (divider, columns, padding), but not its id.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(NO_ID);
        mRefreshableView.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);
        mHeader = newLoadingView(context);
        mFooter = newLoadingView(context);
        addViews(mHeader, mRefreshableView, mFooter);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Places the loading rows and the list: by default a row above and a row below the list. */
    protected void addViews(View header, T refreshableView, View footer) {
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView newLoadingView(Context context) {
        TextView v = new TextView(context);
        v.setGravity(Gravity.CENTER);
        v.setTextSize(14);
        v.setVisibility(GONE);
        return v;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mListener = listener;
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mRefreshableView.setAdapter(adapter);
        updateEmptyView();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * The view shown while the adapter holds no rows. It stays where the layout put it; the list
     * stays too, so the loading row shows and the list can still be pulled.
     */
    public final void setEmptyView(View emptyView) {
        if (mEmptyView != null && mEmptyView != emptyView) {
            mEmptyView.setVisibility(GONE);
        }
        mEmptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mAdapter == null || mAdapter.isEmpty() ? VISIBLE : GONE);
        }
    }

    /** Shows the header and starts a pull-down refresh, as if the user had pulled the list down. */
    public final void showHeader() {
        if (!mRefreshing) {
            startRefreshing(true);
        }
    }

    /**
     * Shows the footer and starts a pull-up refresh, as if the user had pulled up at the end of the
     * list; like that gesture, it does nothing unless the mode is BOTH.
     */
    public final void showFooter() {
        if (!mRefreshing && mMode == Mode.BOTH) {
            startRefreshing(false);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mPull = 0;
        setLoadingHeight(mHeader, 0, null);
        setLoadingHeight(mFooter, 0, null);
        updateEmptyView();
    }

    private void startRefreshing(final boolean start) {
        mRefreshing = true;
        setLoadingHeight(start ? mHeader : mFooter, mLoadingHeight, start ? "正在刷新…" : "正在加载…");
        // The listener is called after the loading row is shown, as the gesture would call it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && mRefreshing) {
                    if (start) {
                        mListener.onPullDownToRefresh(PullToRefreshBase.this);
                    } else {
                        mListener.onPullUpToRefresh(PullToRefreshBase.this);
                    }
                }
            }
        });
    }

    private void setLoadingHeight(TextView v, int height, CharSequence text) {
        if (text != null) {
            v.setText(text);
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
        v.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    /** Decides from a touch whether a pull starts; true while one is under way. */
    private boolean detectPull(MotionEvent e) {
        if (mRefreshing || mMode == Mode.DISABLED) {
            return false;
        }
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
            mPull = 0;
        } else if (action == MotionEvent.ACTION_MOVE && mPull == 0) {
            float dy = e.getY() - mDownY;
            if (dy > mTouchSlop && !mRefreshableView.canScrollList(-1)) {
                mPull = 1;
            } else if (dy < -mTouchSlop && mMode == Mode.BOTH && !mRefreshableView.canScrollList(1)) {
                mPull = -1;
            }
            if (mPull != 0) {
                mDownY = e.getY();
            }
        }
        return mPull != 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return detectPull(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!detectPull(e)) {
            // Keeps receiving the gesture when nothing inside took it (an empty list).
            return e.getActionMasked() == MotionEvent.ACTION_DOWN && !mRefreshing && mMode != Mode.DISABLED;
        }
        boolean start = mPull > 0;
        TextView v = start ? mHeader : mFooter;
        int distance = (int) Math.abs(e.getY() - mDownY) / 2;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setLoadingHeight(v, distance, distance >= mLoadingHeight
                        ? (start ? "松开刷新" : "松开加载") : (start ? "下拉刷新" : "上拉加载更多"));
                break;
            case MotionEvent.ACTION_UP:
                mPull = 0;
                if (distance >= mLoadingHeight) {
                    startRefreshing(start);
                } else {
                    setLoadingHeight(v, 0, null);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mPull = 0;
                setLoadingHeight(v, 0, null);
                break;
        }
        return true;
    }
}
