/*
 * Supplies the pages of a wrap-around image pager from a gallery parsed from JSON. setJSONContent
 * fills the shared ImageGallery through the parser, which also starts cache downloads. It then
 * realigns realOffset and tells the pager to refresh. The pager asks getCount and instantiateItem,
 * and each page position is reduced modulo the slide count, so scrolling either way cycles through
 * the slides. getSliderPosition gives the page to show first, so read it after setJSONContent has
 * aligned realOffset.
 */
package de.ralnelin.cordova.plugin.photogallery.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ch.blick.shared.R;

import de.ralnelin.cordova.plugin.photogallery.model.Image;
import de.ralnelin.cordova.plugin.photogallery.model.ImageGallery;
import de.ralnelin.cordova.plugin.photogallery.parser.JSONGalleryParser;
import de.ralnelin.cordova.plugin.photogallery.view.GifWebView;
import de.ralnelin.cordova.plugin.photogallery.view.ImageGallerySurfaceView;
import de.ralnelin.cordova.plugin.photogallery.view.LazyLoadingView;

public class ImageGalleryAdapter extends PagerAdapter {
    /**
     * Starting point about a third of the way into the page range, which leaves over 700 million
     * pages of room to scroll back before position 0.
     */
    private static final int OFFSET = Integer.MAX_VALUE / 3;
    /**
     * Set by the latest setJSONContent that has slides. An empty gallery leaves it unchanged.
     */
    private int realOffset = OFFSET;
    private final ImageGallery imageGallery = new ImageGallery();
    private final JSONGalleryParser jsonParser = new JSONGalleryParser();
    /**
     * Handed to each LazyLoadingView so its image events reach whoever created this adapter.
     */
    private final ImageGallerySurfaceView.ImageListener imageListener;
    /**
     * The container from the latest instantiateItem, kept so getView can search its children; it
     * is null until the first page is built.
     */
    private ViewGroup container;

    public ImageGalleryAdapter(ImageGallerySurfaceView.ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setJSONContent(String jsonContent) {
        jsonParser.parseModel(imageGallery, jsonContent);
        int slideCount = imageGallery.size();
        // Example with 4 slides: MAX_VALUE / 3 is 715827882, with remainder 2, so realOffset
        // becomes 715827880. That is 0 modulo 4, so it maps onto slide 0.
        if (slideCount > 0) {
            // align the offset so that it maps onto the first slide
            realOffset = OFFSET - OFFSET % slideCount;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // More than one slide reports Integer.MAX_VALUE pages to allow endless paging. Zero or one
        // slide reports the real count, so a single image does not scroll.
        return imageGallery.size() > 1 ? Integer.MAX_VALUE : imageGallery.size();
    }

    public Image getItem(int position) {
        // Maps any pager position onto a slide: with 4 slides, position 715827885 gives 715827885
        // % 4 = 1, the second slide. Returns null when the gallery is empty.
        return imageGallery != null && imageGallery.size() > 0 ? imageGallery.getImage(position % imageGallery.size()) : null;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        this.container = container;

        View view = null;
        Image image = getItem(position);
        Context context = container.getContext();
        // Builds nothing and returns null when the context or its resources are missing.
        if (context != null && context.getResources() != null) {
            // Animated GIFs get a web view, and every other image gets a lazily loading view with
            // a fixed background colour.
            if (image.isAnimatedGif()) {
                Log.e("DEBUG", "Adding gif videoview. ");
                view = new GifWebView(context, image.getUrl());
                container.addView(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                container.invalidate();
            } else {
                LazyLoadingView lazyLoadingView = new LazyLoadingView(context, imageListener);
                lazyLoadingView.setBackgroundColor(context.getResources().getColor(R.color.blick_darker_gray_top_bar_color1));
                lazyLoadingView.setImage(image, position);
                container.addView(lazyLoadingView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                container.invalidate();
                view = lazyLoadingView;
            }
        }
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view == o;
    }

    public LazyLoadingView getView(int curr) {
        LazyLoadingView view = null;
        if (container != null) {
            // Finds the child whose tag equals the boxed Integer curr. Returns null when no
            // container is stored yet or no child matches.
            view = (LazyLoadingView) container.findViewWithTag(curr);
        }
        return view;
    }

    public int getSliderPosition() {
        // Example: 4 slides with currentSlide 2 give 715827880 + 2 = 715827882, which is 2 modulo
        // 4, so the first page shown is the third slide.
        return realOffset + imageGallery.getSliderPosition();
    }

    public String getImageGalleryId() {
        // An empty gallery yields null. A gallery whose JSON had no galleryId yields the empty
        // string the parser set.
        return imageGallery.isEmpty() ? null : imageGallery.getId();
    }

    public int getGalleryCount() {
        return imageGallery.size();
    }
}
