/*
 * Holds one gallery slide: its URL and a cache file name derived from it, the caption, source,
 * gallery id and index, and whether it is an animated GIF. Also builds the HTML caption the slide
 * shows.
 */
package de.ralnelin.cordova.plugin.photogallery.model;

import android.text.TextUtils;

import ch.blick.shared.utils.UrlCache;

public class Image {
    private boolean loaded;
    private String url;
    private int position;
    private String caption;
    private String source;
    private String fullCaption;
    private String galleryId;
    private String bitmapId;
    private boolean isAnimatedGif;

    public Image() {
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The first call that finds no source caches the trimmed caption in fullCaption, so later
     * setCaption calls no longer change the result. With a source nothing is cached: caption "
     * Dusk " and source "Agency" give "Dusk <font color='#999999'>Agency</font>", and with no
     * caption only the font tag is returned. With neither a caption nor a source the result is
     * null.
     */
    public String getCaptionHtml() {
        if (!TextUtils.isEmpty(fullCaption)) {
            return fullCaption;
        }

        boolean hasCaption = !TextUtils.isEmpty(caption);
        if (hasSource()) {
            String colorSrc = "<font color='#999999'>" + source.trim() + "</font>";
            return hasCaption ? caption.trim() + " " + colorSrc : colorSrc;
        } else {
            fullCaption = hasCaption ? caption.trim() : null;
        }
        return fullCaption;
    }

    public void setUrl(String url) {
        this.url = url;
        // The derived name is the base of the .content and .metadata file names that
        // ImageDownloader reads and writes.
        this.bitmapId = UrlCache.getNameFromUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    boolean hasSource() {
        return !TextUtils.isEmpty(source);
    }

    public boolean hasUrl() {
        return !TextUtils.isEmpty(url);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public String getBitmapId() {
        return bitmapId;
    }

    public void setIsAnimatedGif(boolean isAnimatedGif) {
        this.isAnimatedGif = isAnimatedGif;
    }

    public boolean isAnimatedGif() {
        return isAnimatedGif;
    }

    /**
     * Same effect as setIsAnimatedGif.
     */
    public void setAnimatedGif(boolean animatedGif) {
        isAnimatedGif = animatedGif;
    }
}
