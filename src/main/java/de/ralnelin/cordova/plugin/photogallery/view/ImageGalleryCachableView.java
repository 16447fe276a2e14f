/*
 * Adds cached-file loading to the zoomable gallery view. An ImageDownloader owns the cache. When
 * an image is cached and nothing is shown yet, imageCacheChanged decodes the file at full size and
 * falls back to a subsampled decode if memory runs out. The bitmap or the error then reaches the
 * UI through a posted Runnable, which installs the image, resets zoom and informs the
 * ImageListener.
 */
package de.ralnelin.cordova.plugin.photogallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import de.ralnelin.cordova.plugin.photogallery.model.Image;
import de.ralnelin.cordova.plugin.photogallery.model.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

abstract class ImageGalleryCachableView extends ImageGallerySurfaceView implements ImageDownloader.OnImageDownloadListener {

    private static final String TAG = ImageGalleryCachableView.class.getSimpleName();
	private static final float MAX_ZOOM_REQUEST = ImageGallerySurfaceView.MAX_ZOOM * 1.5f;
	/**
	 * This handler is created on the constructing thread, so it posts to that thread's Looper.
	 */
	private final Handler defaultHandler = new Handler();
	private final ImageDownloader imageDownloader = new ImageDownloader(this);

	ImageGalleryCachableView(Context context) {
		super(context);
	}

	ImageGalleryCachableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Decodes the cached file at full size first. Only if that throws OutOfMemoryError does it
	 * retry with a sample size from getSampleSize, raised to at least 2. A second OutOfMemoryError
	 * propagates to the caller.
	 */
	Bitmap decodeSampledBitmapFromResource(final Image image, final int reqWidth, final int reqHeight) throws OutOfMemoryError {
		
		// First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // The bounds-only pass fills outWidth and outHeight without allocating pixels. The
	    // fallback's getSampleSize reads these values.
	    options.inJustDecodeBounds = true;
	    
	    final File file = imageDownloader.getCachedFile(image);
	    BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	    
	    final int width = options.outWidth;
	    final int height = options.outHeight;
	    
	    options.inSampleSize = 1;
	    options.inJustDecodeBounds = false;
	    
	    Bitmap bitmap;
	    try {
	    	Log.i(TAG, "Decoding inSampleSize before --> " + options.inSampleSize);
	    	bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	    } catch (final OutOfMemoryError e) {
	    	Log.i(TAG, "Decoding with zoomFactor did not work. Trying with " + reqWidth + ", " + reqHeight);
    		options.inSampleSize = getSampleSize(options, reqWidth, reqHeight);
			// getSampleSize can return 1, for example for a 4000x3000 file at 1000x1000. A sample
			// size of 1 would just repeat the failed full-size decode.
			if (options.inSampleSize < 2) {
				options.inSampleSize = 2;
			}
		    Log.i(TAG, "Decoding inSampleSize after --> " + options.inSampleSize);
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	    }
		
		return bitmap;
	}

	boolean bitmapInCache(final Image image) {
		return imageDownloader.bitmapInCache(image);
	}
	
	void downloadResponseData(final Image image) {
		imageDownloader.downloadResponseData(image);
	}

	/**
	 * Returns the smaller of the rounded width and height ratios, or 1 when the image fits. For
	 * 4000x3000 against 1000x1000 the ratios are 4 and 3, so the result is 3. With
	 * basedOnMaxScaleFactor, both sides are tripled by MAX_ZOOM, so the ratios stay the same.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, final float reqWidth, final float reqHeight, final boolean basedOnMaxScaleFactor) {
	    // Height and width of image, optionally scaled by the maximum zoom
	    final float width = basedOnMaxScaleFactor ? MAX_ZOOM * options.outWidth : options.outWidth;
	    final float height = basedOnMaxScaleFactor ? MAX_ZOOM * options.outHeight : options.outHeight;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // Calculate ratios of height and width to requested height and width
	    	float finalReqWidth = basedOnMaxScaleFactor ? MAX_ZOOM * reqWidth : reqWidth;
	    	float finalReqHeight = basedOnMaxScaleFactor ? MAX_ZOOM * reqHeight : reqHeight;
	        final int widthRatio = Math.round(width / finalReqWidth);
	        final int heightRatio = Math.round(height / finalReqHeight);

	        // Choose the smallest ratio as inSampleSize value, this will guarantee
	        // a final image with both dimensions larger than or equal to the
	        // requested height and width.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }

	    return inSampleSize;
	}
	
	/**
	 * Uses the same two-pass scheme through streams and always applies getSampleSize. Each pass
	 * opens a fresh FileInputStream because the bounds pass has consumed the first one.
	 */
	private Bitmap decodeFile(final File f, final int w, final int h) throws IOException, OutOfMemoryError {
	    //decode image size 
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    FileInputStream stream = new FileInputStream(f);
	    BitmapFactory.decodeStream(stream, null, o);
	    stream.close();
	    
	    //Find the scale value
	    final BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = getSampleSize(o, w, h);
	    stream = new FileInputStream(f);
	    final Bitmap bitmap = BitmapFactory.decodeStream(stream, null, o2);
	    stream.close();
	    
	    return bitmap;
	}
    
	/**
	 * Computes 2 raised to a third of the rounded log2 of the shrink factor, truncated to int, so
	 * the result grows slowly. For 8000x8000 at 1000x1000 the target is 1000, 8000/1000 is 8, log2
	 * of 8 is 3, and 3/3 = 1, giving 2. An image within w and h gets 1.
	 */
	private int getSampleSize(BitmapFactory.Options o, final int w, final int h) {
		int sampleSize = 1;
		if (o.outHeight > h || o.outWidth > w) {
		    int imageMaxSize = findBestImageSize(o.outWidth, o.outHeight, w, h);
	        sampleSize = (int)Math.pow(2, (int)Math.round(Math.log(imageMaxSize / (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)) / 3.0f);
	    }
		return sampleSize;
	}

	private int findBestImageSize(int imageWidth, int imageHeight, int w, int h) {
		int widthRatio = Math.round((float) imageWidth / (float) w);
		int heightRatio = Math.round((float) imageHeight / (float) h);
		int imageMaxSize = heightRatio >= widthRatio ? w : h;
		return imageMaxSize;
	}
	
	/**
	 * Decodes only while no drawable is shown and the file is cached, so repeated notifications
	 * don't decode again. The target size is the view's current laid-out size.
	 */
	void imageCacheChanged(final Image image, final ImageListener listener) {
		if (getDrawable() == null && imageDownloader.bitmapInCache(image)) {
			try {
				final Bitmap bm = decodeSampledBitmapFromResource(image, getScreenWidth(), getScreenHeight());
				setBitmapOnPost(listener, bm, null);
			} catch (final OutOfMemoryError e) {
				setBitmapOnPost(listener, null, e.getMessage());
			}
		}
	}
	
	void setBitmapOnPost(final ImageListener listener, final Bitmap bitmap, final String errorMessage) {
		// getHandler() is null until the view is attached to a window.
		final Handler handler = getHandler() != null ? getHandler() : defaultHandler;
		handler.post(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "Set image with url='" + getImageUrl() + "'");
				// setImageBitmap must come before resetScaleFactor because fitting reads the
				// drawable's size. The listener is set first so the border callbacks fired during
				// the reset reach it.
				if (bitmap != null) {
					setImageBitmap(bitmap);
					setImageListener(listener);
					resetScaleFactor();
					listener.onImageLoaded(getPosition());
				} else {
					listener.onImageError(getImageUrl(), getPosition(), errorMessage);
				}
			}
		});
	}
}
