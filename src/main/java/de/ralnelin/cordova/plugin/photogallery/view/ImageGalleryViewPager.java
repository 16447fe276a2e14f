package de.ralnelin.cordova.plugin.photogallery.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Pager whose swiping is gated by two border flags; touch paging stops only when both flags are
 * false.
 */
public class ImageGalleryViewPager extends ViewPager {

    private int content;

    /**
     * flag to allow "left slide".
     */
    private boolean allowLeftPageFlip;

    /**
     * flag to allow "right slide".
     */
    private boolean allowRightPageFlip;

    /**
     * Constructor.
     *
     * @param context the application's context
     */
    public ImageGalleryViewPager(final Context context) {
        super(context);
        init();
    }

    /**
     * Constructor.
     *
     * @param context the application's context.
     * @param attrs   an attribute set
     */
    public ImageGalleryViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * initializes the page flip flags.
     */
    private void init() {
        // Both directions start enabled, so a new pager swipes normally until a border callback
        // turns one off.
        allowRightPageFlip = true;
        allowLeftPageFlip = true;
    }

    /**
     * @param ev The motion event.
     * @return true if a page flip is allowed and the view pager intercepts the event, false otherwise.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        boolean result = false;
        try {
            // The flags are not matched to the swipe direction; either flag alone keeps paging in
            // both directions.
            if (allowRightPageFlip || allowLeftPageFlip) {
                result = super.onInterceptTouchEvent(ev);
            }
        } catch (IllegalArgumentException e) {
            // the event is not intercepted
        }

        return result;
    }

    /**
     * Implement this method to handle touch screen motion events.
     *
     * @param ev The motion event.
     * @return True if the event was handled, false otherwise.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Same test as above: with both flags false the event is reported as unhandled and the
        // pager does not move.
        return !(!allowRightPageFlip && !allowLeftPageFlip) && super.onTouchEvent(ev);

    }

    /**
     * Decide whether to scroll on page flip.
     *
     * @param allowPageFlip Whether the page should be allowed to scroll onto the previous element.
     */
    public void onLeftBorderReached(final boolean allowPageFlip) {
        if (allowLeftPageFlip != allowPageFlip) {
            allowLeftPageFlip = allowPageFlip;
        }
    }

    /**
     * Decide whether to scroll on page flip.
     *
     * @param allowPageFlip Whether the page should be allowed to scroll onto the next element.
     */
    public void onRightBorderReached(final boolean allowPageFlip) {
        if (allowRightPageFlip != allowPageFlip) {
            allowRightPageFlip = allowPageFlip;
        }
    }
}
