// Stand-in for the ActionBar-PullToRefresh library's layout: a downward pull on a ready child starts a refresh.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.HeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE_DP = 96;

    private final HeaderTransformer headerTransformer = new HeaderTransformer();
    private final ProgressBar headerView;
    private boolean allChildrenArePullable;
    private Class<?> viewClass;
    private ViewDelegate viewDelegate;
    private OnRefreshListener listener;
    private View pulledView;
    private float startY;
    private boolean refreshing;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        headerView.setIndeterminate(true);
        headerView.setVisibility(View.GONE);
    }

    public void setup(boolean allChildrenArePullable, Class<?> viewClass, ViewDelegate viewDelegate, OnRefreshListener listener) {
        this.allChildrenArePullable = allChildrenArePullable;
        this.viewClass = viewClass;
        this.viewDelegate = viewDelegate;
        this.listener = listener;
        // The header is a horizontal progress bar inside this layout, whereas the library places
        // its header over the action bar in the activity's window.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public HeaderTransformer getHeaderTransformer() {
        return headerTransformer;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handlePull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handlePull(event) || pulledView != null;
    }

    private boolean handlePull(MotionEvent event) {
        if (!isEnabled() || refreshing) {
            pulledView = null;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                pulledView = readyChildAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A refresh starts after a fixed 96 dp pull, for example 288 px at density 3,
                // rather than a share of the view's height as in the library.
                if (pulledView != null && event.getY() - startY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    headerView.setVisibility(View.VISIBLE);
                    View view = pulledView;
                    pulledView = null;
                    if (listener != null) {
                        listener.onRefreshStarted(view);
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulledView = null;
                break;
        }
        return false;
    }

    private View readyChildAt(float x, float y) {
        // Without allChildrenArePullable no child can be pulled, unlike the library, which can
        // also take a chosen set of children.
        if (!allChildrenArePullable) {
            return null;
        }
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == headerView || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            boolean ready = viewDelegate != null && viewClass != null && viewClass.isInstance(child)
                    ? viewDelegate.isReadyForPull(child, x, y)
                    : !child.canScrollVertically(-1);
            return ready ? child : null;
        }
        return null;
    }
}
