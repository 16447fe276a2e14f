/*
 * Ordered list of slides plus the gallery id and the slide to show first. The parser fills it and
 * the adapter reads it.
 */
package de.ralnelin.cordova.plugin.photogallery.model;

import java.util.LinkedList;
import java.util.List;

public class ImageGallery {
    private final List<Image> slides = new LinkedList<Image>();
    private int currentSlidePosition = 0;
    private String id;

    public boolean isEmpty() {
        return slides.isEmpty();
    }

    public void setPosition(int position) {
        this.currentSlidePosition = position;
    }

    public void add(Image image) {
        // Each slide's position is its index at insertion, so positions run 0, 1, 2 as slides are
        // appended.
        image.setPosition(slides.size());
        slides.add(image);
    }

    public void clearImages() {
        // Leaves the id and the current slide unchanged.
        slides.clear();
    }

    public int size() {
        return slides.size();
    }

    public Image getImage(int position) {
        return slides.get(position);
    }

    public int getSliderPosition() {
        return currentSlidePosition;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
