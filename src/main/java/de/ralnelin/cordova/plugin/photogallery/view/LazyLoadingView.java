/*
 * Shows one gallery image inside the pager and loads its bitmap lazily. setImage stores the image
 * and position, then handleImageUrl either decodes a cached copy or starts a download for http
 * urls. Download progress arrives through the listener methods, which pass the image's position on
 * to the ImageListener given at construction.
 */
package de.ralnelin.cordova.plugin.photogallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import de.ralnelin.cordova.plugin.photogallery.model.Image;
import de.ralnelin.cordova.plugin.photogallery.model.ImageDownloader;

public class LazyLoadingView extends ImageGalleryCachableView implements ImageDownloader.OnImageDownloadListener {

    private static final String TAG =  LazyLoadingView.class.getSimpleName();
    /**
     * Image with optional url and bitmap reference.
     */
    private Image image;

    /**
     * Constructor.
     *
     * @param context the application's context.
     * @param callback listener notified about image loading.
     */
    public LazyLoadingView(final Context context, final ImageGallerySurfaceView.ImageListener callback) {
        super(context);
        this.imageListener = callback;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A null event is not passed to the superclass; the result is true only while zooming, so
        // this view claims a gesture just during a zoom.
        if (event != null) {
            super.onTouchEvent(event);
        }

        return isZooming();
    }

    /**
     * set image object.
     *
     * @param img    image object.
     * @param viewPagerPosition position within the view pager.
     */
    public void setImage(final Image img, int viewPagerPosition) {
        // img must not be null, because handleImageUrl reads its url without a check.
        this.image = img;
        this.setPosition(viewPagerPosition);
        handleImageUrl();
    }

    /**
     * handle url from current image.
     */
    void handleImageUrl() {

        final String url = image.getUrl();

        super.setImageUrl(url);
        // The url is stored even when null, but only values starting with "http" are loaded; any
        // other value sets no new bitmap here.
        if (url != null && url.startsWith("http")) {

            if (bitmapInCache(image)) {
                // The cached copy is decoded against a fixed target size of 810 by 660.
                final int width = 810;
                final int height = 660;

                try {

                    Bitmap bm = decodeSampledBitmapFromResource(image, width, height);

                    setBitmapOnPost(imageListener, bm, null);

                } catch (OutOfMemoryError e){

                    // Running out of memory while decoding posts a null bitmap with the error
                    // message instead of a bitmap.
                    setBitmapOnPost(imageListener, null, e.getMessage());

                }

            } else {
                downloadResponseData(image);
            }

        }

    }

    @Override
    public void onStartLoading(final Image img) {
        if (imageListener != null && img != null && !img.isLoaded()) {
            imageListener.onStartLoading(img.getPosition());
        }
    }

    @Override
    public void imageCacheChanged(final Image img) {
        if (imageListener != null && img != null) {
            imageCacheChanged(img, imageListener);
        }
    }

    @Override
    public void onStopLoading(final Image img) {
        if (imageListener != null && img != null) {
            imageListener.onImageLoaded(img.getPosition());
        }
    }
}
