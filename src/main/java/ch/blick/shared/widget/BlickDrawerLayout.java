/*
 * Extends DrawerLayout to manage one start-side menu drawer holding a DrawerWebView. The menu is
 * locked open once it opens and unlocked again when it closes, and setEnabled(false) locks both
 * sides closed. While the menu is shown, touches go through handleOnTouchEvent, which records the
 * down point and on release either passes the event to DrawerLayout or closes the drawers. Drawer
 * callbacks are forwarded to an OnBlickDrawerLayoutChangedListener. init, which
 * setOnBlickDrawerLayoutChangedListener calls, must run before the menu and touch methods, because
 * they rely on the fields it sets.
 */
package ch.blick.shared.widget;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ch.blick.shared.R;
import ch.blick.shared.widget.webview.DrawerWebView;

public class BlickDrawerLayout extends DrawerLayout {
    private static final String TAG = BlickDrawerLayout.class.getSimpleName();

    // Class member variables
    public DrawerWebView      drawerWebView;
    //other drawers can be added here:


    private PointF startPoint;
    private PointF lastPoint;

    /**
     * Pixel width of the menu from getDimension, kept as a float; touches whose x is below it
     * count as inside the menu.
     */
    private float menuDrawerLeftWidth;
    /**
     * Height in whole pixels of the top band in which a touch closes an open drawer instead of
     * reaching it.
     */
    private float marginTop;
    private OnBlickDrawerLayoutChangedListener listener;

    public BlickDrawerLayout(Context context) {
        super(context);
    }

    public BlickDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BlickDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The one-argument form applies the mode to both the left and the right side.
        setDrawerLockMode(enabled ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Must run after the children are attached, since it looks up the menu view by id. It replaces
     * the drawer listener and resets both tracking points each time it is called.
     */
    public void init() {
        drawerWebView = (DrawerWebView) findViewById(R.id.menuWebView);
        setDrawerListener(new DrawerLayoutListener());
        menuDrawerLeftWidth = getResources().getDimension(R.dimen.width_drawer_left);
        marginTop = getResources().getDimensionPixelSize(R.dimen.dragabble_border_topMargin);
        startPoint = new PointF();
        lastPoint = new PointF();
    }

    /**
     * Stores a lock for START as one for its absolute side, so that a later setDrawerLockMode(int)
     * replaces it.
     */
    @Override
    public void setDrawerLockMode(int lockMode, int edgeGravity) {
        super.setDrawerLockMode(lockMode, GravityCompat.getAbsoluteGravity(edgeGravity, ViewCompat.getLayoutDirection(this)));
    }

    /**
     * Goes through the overridden two-argument form, so START is stored as LEFT or RIGHT according
     * to the layout direction.
     */
    public void lockMenuOpen() {
        setDrawerLockMode(LOCK_MODE_LOCKED_OPEN, Gravity.START);
    }

    private void unlockMenu() {
        setDrawerLockMode(LOCK_MODE_UNLOCKED, Gravity.START);
    }

    /**
     * Unlocks both sides, which also lifts the open lock set by lockMenuOpen.
     */
    public void unlockAll() {
        setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void setOnBlickDrawerLayoutChangedListener(OnBlickDrawerLayoutChangedListener listener) {
        this.listener = listener;
        init();
    }

    /**
     * Whether the menu drawer is visible; falls back to the layout's own visibility while no menu is set.
     */
    @Override
    public boolean isShown() {
        if (drawerWebView == null) {
            return super.isShown();
        } else {
            return isMenuShown();
        }
    }

    public boolean isMenuShown() {
        return drawerWebView.isShown();
    }


    /**
     * In practice this always returns true, because each branch is chosen by the same visibility
     * check that the called method repeats.
     */
    public boolean toggleMenu() {
        return isMenuShown() ? closeMenu() : openMenu();
    }


    public enum DrawerType {
        MENU, NONE
    }


    /**
     * The outer listener is told here at once, and DrawerLayoutListener tells it again when
     * DrawerLayout reports the drawer closed.
     */
    public boolean closeAll() {

        boolean returnValue = false;
        if (isShown()) {
            super.closeDrawers();
            if (listener != null) {
                listener.onDrawerClosed();
            }
            returnValue = true;
        }
        return returnValue;
    }

    public boolean openMenu() {
        boolean returnValue = false;
        if (!isMenuShown()) {
            openDrawer(Gravity.START);
            //other drawers can be closed here
            returnValue = true;
        }
        return returnValue;
    }


    public boolean closeMenu() {
        boolean returnValue = false;
        if (isMenuShown()) {
            closeDrawer(Gravity.START);
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * The event is consumed (true) unless it is passed to DrawerLayout, and a null event is
     * consumed as well. In the top band, a shown drawer is closed instead of being dragged. An
     * ArrayIndexOutOfBoundsException thrown by DrawerLayout's handling returns false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnValue = true;
        if (event != null) {
            try {
                if (event.getY() <= marginTop) {
                    if (isShown()) {
                        closeDrawers();
                    } else {
                        returnValue = super.onTouchEvent(event);
                    }
                } else {
                    if (isShown()) {
                        // handleOnTouchEvent hands the event to DrawerLayout itself
                        handleOnTouchEvent(event);
                    } else {
                        returnValue = super.onTouchEvent(event);
                    }
                }
            }catch(ArrayIndexOutOfBoundsException ex){
                //avoid crash
                returnValue = false;
            }
        }
        return returnValue;
    }

    /**
     * Measures x from the left edge. With a width of 300 px, x = 250 gives MENU and x = 320 gives
     * NONE, and the result is always NONE while the menu is hidden.
     */
    public DrawerType getDrawerTypeFromPoint(MotionEvent event) {
        DrawerType returnValue = DrawerType.NONE;
        if (isMenuShown() && event.getX() <= menuDrawerLeftWidth) {
            returnValue = DrawerType.MENU;
        }
        return returnValue;
    }

    /**
     * Readable name of the event's action, for logging.
     */
    private String printAction(MotionEvent e) {
        String action;
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                action = "DOWN";
                break;
            case MotionEvent.ACTION_UP:
                action = "UP";
                break;
            case MotionEvent.ACTION_MOVE:
                action = "MOVE";
                break;
            default:
                action = "UNKNOWN(" + e.getAction() + ")";
        }
        return action;
    }

    private enum TouchState {
        CLICK, SCROLL, MENU_DOWN, OUTBOUNDS_DOWN, OPENING_MENU, CLOSING_MENU, NONE
    }

    /**
     * Movement threshold in pixels that separates a tap from a drag.
     */
    private static final int CLICK = 3;

    private void handleOnTouchEvent(MotionEvent event) {
        PointF currentPoint = new PointF(event.getX(), event.getY());
        DrawerType drawerType = getDrawerTypeFromPoint(event);
        Log.i(TAG, "onBlickDrawerTouch:  drawerType is: " + drawerType.name() + "  [" + printAction(event) + ": " + currentPoint.x + ", " + currentPoint.y + "]");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(currentPoint);
                startPoint.set(lastPoint);

                super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);
                break;

            case MotionEvent.ACTION_UP:
                // With a down at (100,200): an up at (102,201) gives dx 2 and dy 1, which counts
                // as a tap and goes to DrawerLayout. An up at (105,200) is a drag and also goes to
                // DrawerLayout. An up at (102,210) closes everything. A dx of exactly 3 is neither
                // above nor below CLICK, so it also closes.
                float dragAmountX = Math.abs(currentPoint.x - startPoint.x);
                float dragAmountY = Math.abs(currentPoint.y - startPoint.y);

                float previousStartX = startPoint.x;
                // Clearing the start point means a later UP without a preceding DOWN measures from
                // (0,0).
                startPoint.set(0, 0);
                //is this a touch from menu?
                if (previousStartX < menuDrawerLeftWidth) {
                    if (dragAmountX > CLICK) {
                        //DRAG IN MENU
                        super.onTouchEvent(event);
                    } else {
                        //CLICK
                        if (dragAmountX < CLICK && dragAmountY < CLICK) {
                            //let the drawer handle the click
                            super.onTouchEvent(event);
                        } else {
                            closeAll();
                        }
                    }
                } else {
                    // A gesture that began outside the menu width closes the drawers, whatever its
                    // movement.
                    closeAll();
                }
                break;
            default:
                break;
        }


    }

    /**
     * Callbacks for drawer and menu changes; the result of onKeyboardPressed becomes the return
     * value of onKeyDown.
     */
    public static interface OnBlickDrawerLayoutChangedListener {
        //for BlickDrawerLayout
        public void onDrawerOpened();

        public void onDrawerClosed();

        public void onDrawerSlide();

        public void onMenuOpened();

        public void onMenuClosed();

        public boolean onKeyboardPressed(int keyCode, KeyEvent event);
    }

    /**
     * Adapts DrawerLayout's callbacks to the outer listener, forwarding each one only if a
     * listener is set.
     */
    public class DrawerLayoutListener implements BlickDrawerLayout.OnBlickDrawerLayoutChangedListener, DrawerListener {

        // DrawerLayout.DrawerListener implementation:
        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // Each slide step unlocks both sides, replacing the open lock that lockMenuOpen set.
            setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            // The general open notice is sent before the menu-specific one.
            onDrawerOpened();
            // keep the menu locked open while it is shown
            if (drawerView.getId() == R.id.menu_drawer_layout) {
                lockMenuOpen();
                onMenuOpened();
            }
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            onDrawerClosed();
            // unlock the menu again once it is closed
            if (drawerView.getId() == R.id.menu_drawer_layout) {
                unlockMenu();
                onMenuClosed();
            }
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            switch (newState) {
                case DrawerLayout.STATE_IDLE:
                    Log.i(TAG, "Drawer state changed to IDLE");
                    break;
                case DrawerLayout.STATE_DRAGGING:
                    Log.i(TAG, "Drawer state changed to DRAGGING");
                    break;
                case DrawerLayout.STATE_SETTLING:
                    Log.i(TAG, "Drawer state changed to SETTLING");
                    break;
            }
        }

        @Override
        public void onDrawerOpened() {
            if (listener != null) {
                listener.onDrawerOpened();
            }
        }

        @Override
        public void onDrawerClosed() {
            if (listener != null) {
                listener.onDrawerClosed();
            }
        }

        @Override
        public void onDrawerSlide() {
            if (listener != null) {
                listener.onDrawerSlide();
            }
        }

        @Override
        public void onMenuOpened() {
            if (listener != null) {
                listener.onMenuOpened();
            }
        }

        @Override
        public void onMenuClosed() {
            if (listener != null) {
                listener.onMenuClosed();
            }
        }

        @Override
        public boolean onKeyboardPressed(int keyCode, KeyEvent event) {
            if (listener != null) {
                return listener.onKeyboardPressed(keyCode, event);
            } else {
                // Without a listener, the key is reported as handled.
                return true;
            }
        }

    }

    /**
     * A listener must already be set, since it is called without a null check. The result of super
     * is discarded and the listener's answer is returned instead.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        super.onKeyDown(keyCode, event);
        return listener.onKeyboardPressed(keyCode, event);
    }


}
