/*
 * Shows a drawable through one Matrix and lets the user zoom and pan it. A ScaleGestureDetector
 * handles pinch zoom clamped between 1 and 3, a GestureDetector steps double-tap zoom through
 * fixed factors, and the raw touch listener drags the image. All paths share scaleFactor,
 * origWidth/origHeight and the matrix, and each change ends in fixImageTranslation. That method
 * clamps the image to the view and reports scale and border state to the ImageListener.
 * fitToScreen sets the unzoomed layout after size changes and on resetScaleFactor.
 */
package de.ralnelin.cordova.plugin.photogallery.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageGallerySurfaceView extends ImageView {

    private static final String TAG = ImageGallerySurfaceView.class.getSimpleName();
    private static final float MIN_ZOOM = 1f;
	static final float MAX_ZOOM = 3f;
    private int viewWidth;
    private int viewHeight;
    private int oldMeasuredWidth;
    private int oldMeasuredHeight;
    private int position;

    /**
     * This is the one transform for the drawable. Every fit, pan and zoom writes to it before it
     * is pushed with setImageMatrix.
     */
    private Matrix matrixImage;
    
    private Context context;

    private TouchState touchState;
    private TouchState lastTouchState;
    
    // Remember some things for zooming
    private float scaleFactor;
    /**
     * startPoint holds the down position. lastPoint holds the previous event's position, and each
     * move's drag delta is measured from it.
     */
    private PointF startPoint;
    private PointF lastPoint;
    /**
     * Set only by double-tap zoom. Once non-zero, later pinches pivot on this point instead of the
     * gesture focus.
     */
    private float lastFocusX;
    private float lastFocusY;

    private ScaleListener scaleListener;
    private ScaleGestureDetector scaleDetector;
    /**
     * The image size after fitting at scale 1. Multiplied by scaleFactor, it gives the on-screen
     * content size used for clamping.
     */
    private float origWidth;
    private float origHeight;
    /**
     * The last scale reported to the listener. 0 means nothing has been reported yet.
     */
    private float previousScaleFactor;
    private GestureDetector doubleTapDetector;
    private boolean isTap;
    /**
     * The double-tap zoom steps, walked by zoomIndex in zoomDirection.
     */
    private final float[] zoomFactors = {1.5f, 2.25f};
    private int zoomIndex = 0;
	private int zoomDirection = 1;
	private String imageUrl;
    ImageListener imageListener;
    
    ImageGallerySurfaceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, MIN_ZOOM);
    }
    
    ImageGallerySurfaceView(final Context context, final AttributeSet attrs) {
    	super(context, attrs);
        init(context, MIN_ZOOM);
    }
    
    ImageGallerySurfaceView(final Context context) {
        super(context);
        init(context, MIN_ZOOM);
    }


	/**
	 * Rebuilds the matrix, detectors and touch state and sets the scale. Because resetScaleFactor
	 * calls this too, a reset discards any transform. zoomIndex, zoomDirection, lastFocusX/Y and
	 * previousScaleFactor keep their values.
	 */
	private void init(final Context context, final float newScaleFactor) {
        setClickable(true);
        
        this.context = context;
        touchState = TouchState.NONE;
        startPoint = new PointF();
        lastPoint = new PointF();

        scaleFactor = newScaleFactor;
        scaleListener = new ScaleListener();
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        // doubleTapListener and onTouchListener are field initializers. Java runs those before the
        // constructor body, so both are set by the time init uses them.
        doubleTapDetector = new GestureDetector(context, doubleTapListener);
        matrixImage = new Matrix();
        setImageMatrix(matrixImage);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(onTouchListener);
    }

	private final GestureDetector.SimpleOnGestureListener doubleTapListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDoubleTap(final MotionEvent e) {
			isTap = true;
			// If the last finished gesture was a zoom, a double-tap returns to the fitted view
			// instead of stepping.
			final boolean isZoomActive = lastTouchState == TouchState.ZOOM;
			if (e.getAction() == MotionEvent.ACTION_DOWN && isZoomActive) {
				resetZoom();
				return false;
			}

			onDoubleTapScaling(e);
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(final MotionEvent e) {
			imageListener.onSingleTapClicked();
			return super.onSingleTapConfirmed(e);
		}
	};

	private final OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(final View v, final MotionEvent event) {
			// Both detectors see the event first. Their callbacks can then set touchState and
			// isTap before the switch reads them.
			scaleDetector.onTouchEvent(event);
			doubleTapDetector.onTouchEvent(event);
			final PointF currentPoint = new PointF(event.getX(), event.getY());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchState = (touchState == TouchState.ZOOM) ? TouchState.ZOOM : TouchState.SINGLE_TAP;
				lastPoint.set(currentPoint);
				startPoint.set(lastPoint);
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isTap) {
					float dragAmountX = currentPoint.x - lastPoint.x;
					float dragAmountY = currentPoint.y - lastPoint.y;
					if (dragAmountX > 0 || dragAmountY > 0 && touchState != TouchState.DOUBLE_TAP) {
						touchState = TouchState.DRAG;
					}
					// Direction is reported only for moves beyond 3 pixels per event.
					final boolean movingRight = dragAmountX > 3;
					final boolean movingLeft = dragAmountX < -3;
					if (movingRight || movingLeft) {
						imageListener.onMovingDirection(movingRight);
					}
					onZoomIn(currentPoint, dragAmountX, dragAmountY);
				}
				break;
			case MotionEvent.ACTION_UP:
				// There is no break here. After turning a finished double-tap into ZOOM, ACTION_UP
				// falls through into the shared release handling.
				touchState = touchState == TouchState.DOUBLE_TAP ? TouchState.ZOOM : touchState;
			case MotionEvent.ACTION_POINTER_UP:
				// lastTouchState remembers the last gesture other than a plain tap. On release,
				// DRAG is kept and every other state goes back to NONE.
				lastTouchState = touchState != TouchState.SINGLE_TAP ? touchState : lastTouchState;
				touchState = touchState == TouchState.DRAG ? TouchState.DRAG : TouchState.NONE;
				isTap = false;
				break;
			}

			setImageMatrix(matrixImage);
			invalidate();
			return true;
		}
	};

	private void onDoubleTapScaling(final MotionEvent e) {
		final Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return;
        }

        final boolean isFirstIndex = zoomIndex == 0;
        final boolean isDirectionNegative = zoomDirection < 0;
        // This runs before the branch, so the step index advances even when the branch resets the
        // view.
        final float scale = setNewScaleFactor();
        touchState = TouchState.DOUBLE_TAP;

        final boolean isMaxZoomReached = scaleFactor > MIN_ZOOM || isFirstIndex && isDirectionNegative;
		if (isMaxZoomReached) {
        	scaleListener.onScaleEnd(scaleDetector);
        	resetScaleFactor();
        } else {
        	scaleFactor = scale;

            // The stored focus becomes the pivot for later pinches in onScale.
            lastFocusX = scaleDetector.getFocusX();
        	lastFocusY = scaleDetector.getFocusY();
        	
        	matrixImage.postScale(scale, scale, lastFocusX, lastFocusY);
            final PointF currentPoint = new PointF(e.getX(), e.getY());
			onZoomIn(currentPoint, scale, scale);
            setImageMatrix(matrixImage);
            invalidate();
        }
    }

	/**
	 * From index 0 with direction 1, the index moves to 1 and the method returns 2.25. From index
	 * 1 with direction 1, the index overshoots to 2, so the direction flips to -1, 2.25 is
	 * returned and the index is left at 0.
	 */
	private float setNewScaleFactor() {
		if (zoomDirection > 0) {
        	zoomIndex++;
        } else {
        	zoomIndex--;
        }
        float newZoom;
        if (zoomIndex >= zoomFactors.length) {
        	zoomDirection = -1;
        	zoomIndex = zoomFactors.length - 1;
        	newZoom = zoomFactors[zoomIndex];
        	zoomIndex--;
        } else if (zoomIndex < 0) {
        	zoomDirection = 1;
        	zoomIndex = 0;
        	newZoom = zoomFactors[zoomIndex] ;
        	zoomIndex++;
        } else {
        	newZoom = zoomFactors[zoomIndex];
        }
        return newZoom;
	}

    /**
     * Also restarts double-tap stepping from the first step.
     */
    void resetZoom() {
    	touchState = TouchState.NONE;
    	lastTouchState = TouchState.NONE;
    	zoomIndex = 0;
    	zoomDirection = 1;
    	resetScaleFactor();
    }
    
    /**
     * Pans by the drag amount only on an axis where the zoomed content is larger than the view. It
     * then clamps the image and records the point as the new drag origin.
     */
    private void onZoomIn(final PointF currentPoint, final float dragAmountX, final float dragAmountY) {
    	final float fixTransX = getDraggingTranslation(dragAmountX, viewWidth, origWidth * scaleFactor);
    	final float fixTransY = getDraggingTranslation(dragAmountY, viewHeight, origHeight * scaleFactor);
    	matrixImage.postTranslate(fixTransX, fixTransY);
        fixImageTranslation(true);
        lastPoint.set(currentPoint.x, currentPoint.y);
    }

    private void fixImageTranslation(final boolean doPostTranslate) {
    	// The first call only seeds the value, so no change is reported at startup.
    	if (previousScaleFactor == 0) {
    		previousScaleFactor = scaleFactor;
    	}
    	
    	if (scaleFactor != previousScaleFactor) {
    		onZoomChanged(scaleFactor);
    		previousScaleFactor = scaleFactor;
    	}

    	detectMargins(doPostTranslate);
    }
    
	/**
	 * When doPostTranslate is set, applies the shift that keeps the image in range. A negative fix
	 * means the image moved too far right and reports the left border; a positive fix reports the
	 * right border. With no fix, both borders count as reached when the scale is 1 or the zoomed
	 * image fits the width, and neither does otherwise.
	 */
	private void detectMargins(final boolean doPostTranslate) {
	    final float[] imageMatrixValues = new float[9];
        matrixImage.getValues(imageMatrixValues);
        final float translationOnX = imageMatrixValues[Matrix.MTRANS_X];
        final float translationOnY = imageMatrixValues[Matrix.MTRANS_Y];
        final float fixTransX = getTranslationAmountFix(translationOnX, viewWidth, origWidth * scaleFactor);
        final float fixTransY = getTranslationAmountFix(translationOnY, viewHeight, origHeight * scaleFactor);
        if (doPostTranslate && (fixTransX != 0 || fixTransY != 0)) {
        	matrixImage.postTranslate(fixTransX, fixTransY);
        }
        if (imageListener != null) {
        	if (fixTransX < 0) {
        		imageListener.onLeftBorderReached(true);
        	} else if (fixTransX > 0) {
        		imageListener.onRightBorderReached(true);
        	} else {
        		if (scaleFactor > MIN_ZOOM && viewWidth >= origWidth * scaleFactor) {
        			imageListener.onLeftBorderReached(true);
        			imageListener.onRightBorderReached(true);
        		} else if (scaleFactor > MIN_ZOOM) {
        			imageListener.onLeftBorderReached(false);
        			imageListener.onRightBorderReached(false);
        		} else if (scaleFactor == MIN_ZOOM) {
        			imageListener.onLeftBorderReached(true);
        			imageListener.onRightBorderReached(true);
        		}
        	}
        }
	}

    /**
     * If the content fits, the image may sit anywhere inside the view; if it is larger, it must
     * cover the view. For view 1000 and content 1500 the range is -500 to 0, so translation 100
     * gives -100 and translation -600 gives 100.
     */
    private static float getTranslationAmountFix(final float translation, final float viewSize, final float contentSize) {
        final float minimum;
        final float maximum;
        if (contentSize <= viewSize) {
            minimum = 0;
            maximum = viewSize - contentSize;
        } else {
            minimum = viewSize - contentSize;
            maximum = 0;
        }
        return translation < minimum ? minimum - translation : (translation > maximum ? maximum - translation : 0);
    }
    
    private static float getDraggingTranslation(final float dragAmount, final float viewSize, final float contentSize) {
        return contentSize <= viewSize ? 0 : dragAmount;
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        boolean sizeChanged = oldMeasuredWidth != viewWidth || oldMeasuredHeight != viewHeight;

        // Fits only on a real, non-zero size change.
        if (!sizeChanged || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        oldMeasuredHeight = viewHeight;
        oldMeasuredWidth = viewWidth;
        // While zoomed, the transform is kept and only clamped.
        if (scaleFactor == 1) {
            fitToScreen();
        }
        fixImageTranslation(true);
    }

	/**
	 * previousScaleFactor survives init, so going from a zoomed scale back to 1 reports
	 * onImageScaleFactorChanged(1).
	 */
	public void resetScaleFactor() {
		init(context, MIN_ZOOM);
		fitToScreen();
        fixImageTranslation(true);
    }
    
    /**
     * A 2000x1000 drawable in a 1080x1920 view uses min(0.54, 1.92) = 0.54. That gives a 1080x540
     * image with 690 px above and below, so origWidth is 1080 and origHeight is 540.
     */
    private void fitToScreen() {
        final Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
        	return;
        }
        
        final int bitmapWidth = drawable.getIntrinsicWidth();
        final int bitmapHeight = drawable.getIntrinsicHeight();

        final float scaleX = (float) viewWidth / bitmapWidth;
        final float scaleY = (float) viewHeight / bitmapHeight;
        float scale = Math.min(scaleX, scaleY);

        matrixImage.setScale(scale, scale);

        // Center the image
        float redundantYSpace = viewHeight - scale * bitmapHeight;
        float redundantXSpace = viewWidth - scale * bitmapWidth;
        redundantYSpace /= 2;
        redundantXSpace /= 2;

        matrixImage.postTranslate(redundantXSpace, redundantYSpace);

        origWidth = viewWidth - 2 * redundantXSpace;
        origHeight = viewHeight - 2 * redundantYSpace;

        setImageMatrix(matrixImage);
    }
    
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(final ScaleGestureDetector detector) {
            touchState = TouchState.ZOOM;
            return true;
        }

        @Override
        public boolean onScale(final ScaleGestureDetector detector) {
            // Clamps the cumulative scale and shrinks the step so the matrix scales by exactly the
            // clamped amount. For example, at 2.5 a step of 1.4 would reach 3.5, so the scale
            // becomes 3 and the step 1.2.
            float stepFactor = detector.getScaleFactor();
            final float origScale = scaleFactor;
            scaleFactor *= stepFactor;
            if (scaleFactor > MAX_ZOOM) {
                scaleFactor = MAX_ZOOM;
                stepFactor = MAX_ZOOM / origScale;
            } else if (scaleFactor < MIN_ZOOM) {
                scaleFactor = MIN_ZOOM;
                stepFactor = MIN_ZOOM / origScale;
            }
            
            final float focusX = lastFocusX != 0 ? lastFocusX : detector.getFocusX();
            final float focusY = lastFocusX != 0 ? lastFocusY : detector.getFocusY();
            
            matrixImage.postScale(stepFactor, stepFactor, focusX, focusY);
            fixImageTranslation(true);
            return true;
        }
    }

	void setImageUrl(final String url) {
        imageUrl = url;
    }
    
    public String getImageUrl(){
        return imageUrl;
    }
    
    private enum TouchState { 
    	NONE,
    	DRAG,
    	ZOOM,
    	DOUBLE_TAP,
    	SINGLE_TAP
    }

	void setPosition(final int position) {
		this.position = position;
		setTag(position);
	}

	int getPosition() {
		return position;
	}

	/**
	 * Returns the view's own laid-out height, which is zero before layout.
	 */
	int getScreenHeight() {
        return getHeight();
    }
    
	int getScreenWidth() {
        return getWidth();
    }
    
	boolean isZooming() {
		return touchState == TouchState.ZOOM;
	}

	private void onZoomChanged(final float scaleFactor) {
		if (imageListener != null) {
			imageListener.onImageScaleFactorChanged(scaleFactor);
		}
	}
	
	void setImageListener(final ImageListener imageListener) {
		this.imageListener = imageListener;
	}
    
	public interface ImageListener {
		void onImageScaleFactorChanged(float scaleFactor);
		void onLeftBorderReached(boolean reached);
		void onRightBorderReached(boolean reached);
		void onMovingDirection(final boolean movingRight);
		void onSingleTapClicked();
		void onImageLoaded(int position);
		void onStartLoading(int position);
		void onImageError(String url, int position, String errorMessage);
	}
}
