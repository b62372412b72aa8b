// Stand-in for the outside widget library's PullRefreshLayout (not served here), written from the
// app's calls: a platform FrameLayout around one scrolling child; pulling down past a threshold
// while the child is at its top shows a spinner and calls the refresh listener.
package cn.wandersnail.widget.listview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class PullRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ProgressBar indicator;
    private final int touchSlop;
    private final int indicatorSize;
    private final float refreshDistance;
    private OnRefreshListener listener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorSize = dp(40);
        refreshDistance = dp(64);
        indicator = new ProgressBar(context);
        indicator.setIndeterminate(true);
        int padding = dp(8);
        indicator.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);
        indicator.setBackground(background);
        indicator.setElevation(dp(3));
        indicator.setVisibility(View.GONE);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void ensureIndicator() {
        if (indicator.getParent() == null) {
            LayoutParams params = new LayoutParams(indicatorSize, indicatorSize, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            addView(indicator, params);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureIndicator();
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != indicator) {
                return child;
            }
        }
        return null;
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        ensureIndicator();
        if (refreshing) {
            indicator.setTranslationY(refreshDistance - indicatorSize);
            indicator.setAlpha(1f);
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float pulled = (ev.getY() - downY) / 2;
                if (pulled > 0) {
                    ensureIndicator();
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setTranslationY(Math.min(pulled, refreshDistance) - indicatorSize);
                    indicator.setAlpha(Math.min(1f, pulled / refreshDistance));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean enough = ev.getActionMasked() == MotionEvent.ACTION_UP && (ev.getY() - downY) / 2 >= refreshDistance;
                dragging = false;
                setRefreshing(enough);
                if (enough && listener != null) {
                    listener.onRefresh();
                }
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }
}
