/*
 * Stand-in for the ultra pull-to-refresh library's load-more variant (in.srain.cube.views.ptr),
 * which no registry here serves. Written from this app's callers, with only the members they use,
 * plus autoLoadMore() (the pull-up counterpart of autoRefresh, for code and tests that cannot drag
 * a finger).
 */
package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A frame around one content view (its child in the layout), with a header above it and a footer
 * below it. Pulling the content down (or up, in Mode.BOTH) moves it by the finger's travel divided
 * by the resistance; past the header's (footer's) height times the ratio, a refresh (load-more)
 * begins, on release or, with setPullToRefresh(true), at once. refreshComplete() closes it.
 */
public class PtrFrameLayout extends ViewGroup {

    public enum Mode {
        REFRESH, BOTH
    }

    private static final int IDLE = 0, REFRESHING = 1, LOADING_MORE = 2;

    private View mHeaderView;
    private View mFooterView;
    private View mContent;
    private PtrHandler mPtrHandler;
    private Mode mMode = Mode.REFRESH;
    private float mResistance = 1.7f;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private int mDurationToClose = 200;
    private boolean mPullToRefresh;
    private boolean mKeepHeaderWhenRefresh = true;
    private final int mTouchSlop;

    private int mState = IDLE;
    /** How far the content is moved: above 0 the header shows, below 0 the footer. */
    private int mOffset;
    /** The drag under way: 1 pulls down, -1 pulls up, 0 none. */
    private int mDrag;
    private float mDownY;
    private float mLastY;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void setHeaderView(View header) {
        mHeaderView = header;
        addView(header);
    }

    protected void setFooterView(View footer) {
        mFooterView = footer;
        addView(footer);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeaderView && child != mFooterView) {
                mContent = child;
            }
        }
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    /** Starts a refresh as if the content had been pulled down and released. */
    public void autoRefresh() {
        if (mState == IDLE && mPtrHandler != null) {
            begin(REFRESHING);
        }
    }

    /** Starts a load-more as if the content had been pulled up and released; only in Mode.BOTH. */
    public void autoLoadMore() {
        if (mState == IDLE && mMode == Mode.BOTH && mPtrHandler instanceof PtrHandler2) {
            begin(LOADING_MORE);
        }
    }

    /** Ends the refresh or load-more under way and moves the content back. */
    public void refreshComplete() {
        mState = IDLE;
        onPullStateChanged(false, false, false);
        animateOffsetTo(0);
    }

    /**
     * Called when the pull changes, so that a subclass can redraw its header and footer: whether a
     * refresh or a load-more runs, and whether the pull has gone far enough to start one.
     */
    protected void onPullStateChanged(boolean refreshing, boolean loadingMore, boolean pastThreshold) {
    }

    private void begin(int state) {
        mState = state;
        boolean refresh = state == REFRESHING;
        onPullStateChanged(refresh, !refresh, true);
        View shown = refresh ? mHeaderView : mFooterView;
        int height = shown == null ? 0 : shown.getMeasuredHeight();
        animateOffsetTo(mKeepHeaderWhenRefresh ? (refresh ? height : -height) : 0);
        if (refresh) {
            mPtrHandler.onRefreshBegin(this);
        } else {
            ((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
        }
    }

    private boolean canRefresh() {
        return mPtrHandler != null && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView);
    }

    private boolean canLoadMore() {
        return mMode == Mode.BOTH && mPtrHandler instanceof PtrHandler2
                && ((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooterView);
    }

    private int threshold() {
        View v = mDrag > 0 ? mHeaderView : mFooterView;
        return (int) ((v == null ? 0 : v.getMeasuredHeight()) * mRatioOfHeaderHeightToRefresh);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mContent == null || mPtrHandler == null || !isEnabled()) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = e.getY();
                mDrag = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mLastY;
                mLastY = e.getY();
                if (mDrag == 0 && mState == IDLE && Math.abs(e.getY() - mDownY) > mTouchSlop) {
                    boolean down = e.getY() > mDownY;
                    if (down ? canRefresh() : canLoadMore()) {
                        mDrag = down ? 1 : -1;
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDrag != 0) {
                    int offset = mOffset + (int) (dy / mResistance);
                    setOffset(mDrag > 0 ? Math.max(0, offset) : Math.min(0, offset));
                    boolean past = Math.abs(mOffset) >= threshold();
                    if (mState == IDLE && past && mPullToRefresh) {
                        begin(mDrag > 0 ? REFRESHING : LOADING_MORE);
                    } else if (mState == IDLE) {
                        onPullStateChanged(false, false, past);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDrag != 0) {
                    if (mState == IDLE && Math.abs(mOffset) >= threshold()) {
                        begin(mDrag > 0 ? REFRESHING : LOADING_MORE);
                    } else if (mState == IDLE) {
                        animateOffsetTo(0);
                    }
                    mDrag = 0;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    /** Hands a touch straight to the children, without looking for a pull. */
    protected boolean dispatchToChildren(MotionEvent e) {
        return super.dispatchTouchEvent(e);
    }

    private void animateOffsetTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target).setDuration(mDurationToClose);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(int offset) {
        if (offset != mOffset) {
            mOffset = offset;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mContent) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                width = child.getMeasuredWidth();
                height = child.getMeasuredHeight();
            } else {
                measureChild(child, widthMeasureSpec,
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        int contentBottom = top;
        if (mContent != null) {
            contentBottom = top + mContent.getMeasuredHeight();
            mContent.layout(left, top, left + mContent.getMeasuredWidth(), contentBottom);
        }
        if (mHeaderView != null) {
            mHeaderView.layout(left, top - mHeaderView.getMeasuredHeight(),
                    left + mHeaderView.getMeasuredWidth(), top);
        }
        if (mFooterView != null) {
            mFooterView.layout(left, contentBottom, left + mFooterView.getMeasuredWidth(),
                    contentBottom + mFooterView.getMeasuredHeight());
        }
    }
}
