package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mivorio.dev385961.app736336.DimensionUtils;

/**
 * The bottom counterpart of SwipeRefreshLayout, around a list: pulling up once the list can
 * scroll no further down shows a spinner at the bottom and tells the listener. The app's own
 * class, kept in this package, where its callers look for it.
 */
public class BottomSwipeRefreshLayout extends FrameLayout {

    /** Told when the user has pulled up at the end of the list. */
    public interface OnBottomRefreshListener {
        void onBottomRefresh();
    }

    /** True while the bottom spinner shows. */
    public boolean refreshing;

    /** How far, in dp, the user must pull up for it to count. */
    private static final float PULL_DISTANCE = 64;

    private final int touchSlop;
    private final int pullDistance;
    private OnBottomRefreshListener listener;
    private ProgressBar spinner;
    private float downY;
    private boolean pulling;

    public BottomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = DimensionUtils.dpToPx(context, PULL_DISTANCE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the list so it is drawn over it.
        spinner = new ProgressBar(getContext());
        spinner.setVisibility(GONE);
        addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void setOnBottomRefreshListener(OnBottomRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the bottom spinner. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        spinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    /**
     * The list answers: the SwipeRefreshLayout around this layout asks it whether it can scroll
     * up, and may only start its own pull when the list is at its top.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        return list().canScrollVertically(direction);
    }

    private View list() {
        return getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /**
     * An upward drag at the end of the list is taken from the list once it passes the touch slop;
     * let go past the pull distance, it starts the bottom refresh.
     */
    private void track(MotionEvent ev) {
        float pulled = downY - ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && !refreshing && pulled > touchSlop && !list().canScrollVertically(1)) {
                    pulling = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling && pulled > pullDistance) {
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onBottomRefresh();
                    }
                }
                pulling = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                break;
        }
    }
}
