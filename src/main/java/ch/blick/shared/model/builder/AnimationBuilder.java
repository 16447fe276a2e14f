/*
 * Runs the transition between the view returned by attachSnapshotImageView and the main web view,
 * as a fade or a horizontal slide chosen by a transition kind. animate(type) turns the kind into
 * one of the platform's short, medium or long animation times plus a delay. It then either
 * cross-fades through animateDelayed and animate(View, View, int, int) or slides through
 * slideHorizontally. The old view is the imageView field unless animate(type, view, listener)
 * swaps in another for one call. Fades and delayed slides are posted to the UI thread and run on a
 * later turn, while NONE and an undelayed slide act at once.
 */
package ch.blick.shared.model.builder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import ch.blick.shared.widget.webview.BlickWebView;

public class AnimationBuilder {

    private static final String TAG = AnimationBuilder.class.getSimpleName();
    /**
     * Notified when the next fade-in ends. It is read when the posted fade runs, not when animate
     * is called, so a call that replaces it first decides which listener fires. Slides never
     * notify it.
     */
    private BlickWebView.OnAnimationFinishedListener animationListener;
    private final BlickWebView mainWebView;
    /**
     * Default view that transitions move away from; it starts as the view attached by the
     * constructor.
     */
    private View imageView;
    /**
     * These stay 0 when no Resources are found, which makes every fade and slide instant.
     */
    private int shortDuration,mediumDuration,longDuration;

    public void animate(ComponentType type, View view) {
        // Passes a null listener, so this also clears a listener left by an earlier call.
        animate(type, view, null);
    }

    public void animate(ComponentType type, View view, BlickWebView.OnAnimationFinishedListener listener) {
        View oldView = imageView;
        animationListener = listener;
        imageView = view;
        animate(type);
        // Restoring the field right away still works for delayed transitions, because each branch
        // hands the view to its runnable as an argument captured at call time.
        imageView = oldView;
    }

    public void clearPendingAnimations() {
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public static enum ComponentType {
        /**
         * WEBVIEW and BACK_BUTTON_OVERLAY have no case in animate(type), so passing them does
         * nothing.
         */
        SPLASHVIEW, BACK_BUTTON, REFRESH_PAGE, NEW_ARTICLE, WEBVIEW, BACK_BUTTON_OVERLAY, NONE
    }

    public AnimationBuilder(BlickWebView p_view) {
        mainWebView = p_view;
        // p_view must be non-null, since the snapshot view is attached from it before any resource
        // lookup.
        imageView = mainWebView.attachSnapshotImageView();
        Resources resources=null;
        if(p_view!=null){
            resources = p_view.getResources();
        }
        if(resources!=null) {
            shortDuration = resources.getInteger(android.R.integer.config_shortAnimTime);
            mediumDuration = resources.getInteger(android.R.integer.config_mediumAnimTime);
            longDuration = resources.getInteger(android.R.integer.config_longAnimTime);
            Log.i(TAG, "Durations are: slow - " + shortDuration + "; " +
            		"medium - " + mediumDuration + "; " +
            		"long = " + longDuration + ".");
        }
    }

    public void animate(ComponentType type) {

        if (type == null) {
            type = ComponentType.NONE;
        }

        switch (type) {
            case NONE:
                // Swaps the views at once with no animation; GONE also removes the other view from
                // layout.
                mainWebView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                break;
            case SPLASHVIEW:
                // For example, a long time of 500 fades the old view out over 1000 ms and the web
                // view in over 500 ms.
                animateSplashView(longDuration);
                break;
            case BACK_BUTTON:
                // Starts at once, sliding the old view rightward by the web view's width.
                slideToRight(mediumDuration, 0);
                break;
            case REFRESH_PAGE:
                animateRefresh(mediumDuration);
                break;
            case NEW_ARTICLE:
                // Waits one medium duration before the slide is posted, then slides the old view
                // in from the right.
                slideToLeft(mediumDuration, mediumDuration);
                break;
        }

    }

    private void animateRefresh(int duration) {
        // Fade-out lasts twice the fade-in and both start together: with 400 the web view is fully
        // in at 400 ms, the old view gone at 800 ms.
        animateDelayed(imageView, mainWebView, duration * 2, duration, 0);
    }

    private void animateSplashView(int duration) {
        // Same timing as a refresh but fed the long duration.
        animateDelayed(imageView, mainWebView, duration * 2, duration, 0);
    }

    /**
     * This method will start the cross fade between two views after a delay
     *
     * @param imageView view to fade out
     * @param mainWebView view to fade in
     * @param fadeOutDuration duration of the fade out
     * @param fadeInDuration duration of the fade in
     * @param delayedTime time to wait until fade will start
     */
    public void animateDelayed(final View imageView, final View mainWebView, final int fadeOutDuration, final int fadeInDuration, final int delayedTime) {
        // The parameters shadow the fields, so the runnable is posted on, and fades in, the view
        // passed in. A delay of 0 still defers the fade to a later message-loop turn.
        mainWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                animate(imageView, mainWebView, fadeOutDuration, fadeInDuration);
            }
        }, delayedTime);
    }

    /**
     * This method will start the cross fade between two views directly
     *
     * @param oldView view to fade out
     * @param newView view to fade in
     * @param fadeOutDuration duration of the fade out
     * @param fadeInDuration duration of the fade in
     */
    public void animate(final View oldView, final View newView, final int fadeOutDuration, final int fadeInDuration) {
        if (newView != null) {
            // Posting on newView runs the fade on the UI thread after pending work. If newView is
            // null nothing happens at all, listener included.
            newView.post(new Runnable() {
                @Override
                public void run() {
                    final Animation fadeOut = AnimationUtils.loadAnimation(newView.getContext(), android.R.anim.fade_out);
                    final Animation fadeIn = AnimationUtils.loadAnimation(newView.getContext(), android.R.anim.fade_in);
                    if (fadeIn != null && fadeOut != null && newView != null) {
                        fadeOut.setDuration(fadeOutDuration);
                        fadeIn.setDuration(fadeInDuration);
                        // The new view is shown before any animation starts, so it stays visible
                        // even when no fade runs.
                        newView.setVisibility(View.VISIBLE);
                        fadeOut.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                // Chaining the fade-in to the fade-out's start makes the two run
                                // together. With a null old view the fade-out never starts, so
                                // neither the fade-in nor the listener runs.
                                newView.startAnimation(fadeIn);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (oldView != null) {
                                    // INVISIBLE keeps the old view's layout space, unlike the GONE
                                    // used by slides.
                                    oldView.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        if (animationListener != null) {
                            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Fires when the fade-in ends, which can come before the
                                    // fade-out ends: with 800 out and 400 in, it fires at about
                                    // 400 ms.
                                    animationListener.onAnimationFinished();
                                }
                            });
                        }

                        if (oldView != null) {
                            oldView.startAnimation(fadeOut);
                        }
                    }
                }
            });
        }
    }

    private void crossfadeViews(final View oldView, final View newView, int shortAnimationDuration){
        if(newView != null) {
            // Set the content view to 0% opacity but visible, so that it is visible
            // (but fully transparent) during the animation.
            newView.setAlpha(0f);
            newView.setVisibility(View.VISIBLE);

            // Animate the content view to 100% opacity, and clear any animation
            // listener set on the view.
            newView.animate()
                    .alpha(1f)
                    .setDuration(shortAnimationDuration)
                    .setListener(null);
        }
        if(oldView!=null) {

            // Animate the loading view to 0% opacity. After the animation ends,
            // set its visibility to GONE as an optimization step (it won't
            // participate in layout passes, etc.)
            oldView.animate()
                    .alpha(0f)
                    .setDuration(shortAnimationDuration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            oldView.setVisibility(View.GONE);
                        }
                    });
        }

    }
    private void slideToLeft(int duration, int delay) {
        if (delay <= 0) {
            // The old view starts one web-view width to the right and moves back to its own
            // position.
            slideHorizontally(imageView, mainWebView, mainWebView.getWidth(), 0, duration);
        } else {
            delaySlideHorizontally(imageView, mainWebView, mainWebView.getWidth(), 0, duration, delay);
        }
    }

    private void slideToRight(int duration, int delay) {
        if (delay <= 0) {
            // The old view moves from its own position to one web-view width to the right.
            slideHorizontally(imageView, mainWebView, 0, mainWebView.getWidth(), duration);
        } else {
            delaySlideHorizontally(imageView, mainWebView, 0, mainWebView.getWidth(), duration, delay);
        }
    }

    private void slideUp(int duration, int delay) {
        if (delay <= 0) {
            slideVertically(imageView, mainWebView, mainWebView.getHeight(), 0, duration);
        } else {
            delaySlideVertically(imageView, mainWebView, mainWebView.getHeight(), 0, duration, delay);
        }
    }

    private void slideDown(int duration, int delay) {
        if (delay <= 0) {
            slideVertically(imageView, mainWebView, 0, mainWebView.getHeight(), duration);
        } else {
            delaySlideVertically(imageView, mainWebView, 0, mainWebView.getHeight(), duration, delay);
        }
    }

    private void delaySlideHorizontally(final View oldView, final View newView, final int left, final int right, final int duration, int delayedTime) {
        // Posted on the main web view, not on either view passed in; with no main web view the
        // slide is dropped.
        if (mainWebView != null) {
            mainWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideHorizontally(oldView, newView, left, right, duration);
                }
            }, delayedTime);
        }
    }

    private void slideHorizontally(View oldView, View newView, int left, int right, int duration) {
        // The offsets are pixels relative to the view's own position; the ints widen to the float
        // delta constructor.
        TranslateAnimation anim = new TranslateAnimation(left, right, 0, 0);
        anim.setFillEnabled(false);
        anim.setDuration(duration);

        if (newView != null) {
            // The new view is shown even when there is no old view to animate.
            newView.setVisibility(View.VISIBLE);
        }

        if (oldView == null) {
            return;
        }
        oldView.setVisibility(View.GONE);
        // setAnimation only attaches the animation and, unlike startAnimation, does not start it
        // right away.
        oldView.setAnimation(anim);
    }

    private void delaySlideVertically(final View oldView, final View newView, final int top, final int bottom, final int duration, int delayedTime) {
        if (mainWebView != null) {
            mainWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slideVertically(oldView, newView, top, bottom, duration);
                }
            }, delayedTime);
        }
    }

    private void slideVertically(View oldView, View newView, int top, int bottom, int duration) {
        TranslateAnimation anim = new TranslateAnimation(0, 0, top, bottom);
        anim.setFillEnabled(false);
        anim.setDuration(duration);

        if (oldView != null) {
            oldView.setAnimation(anim);
        }
        if (newView != null) {
            newView.setVisibility(View.VISIBLE);
        }
        if (oldView != null) {
            oldView.setVisibility(View.GONE);
        }

    }

}
