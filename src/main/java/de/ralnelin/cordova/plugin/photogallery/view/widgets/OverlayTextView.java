/*
 * A text view using the typeface from "fonts/antennacond-regular.ttf"; its constructors forward to
 * FontTextView, which reads the path from getFontTypeFaceName and applies the loaded font.
 */
package de.ralnelin.cordova.plugin.photogallery.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class OverlayTextView extends FontTextView {
        public OverlayTextView(final Context context) {
                super(context);
        }

        public OverlayTextView(final Context context, final AttributeSet attrs) {
                super(context, attrs);
        }

        public OverlayTextView(final Context context, final AttributeSet attrs, final int defStyle) {
                super(context, attrs, defStyle);
        }

        @Override
        protected String getFontTypeFaceName() {
                return "fonts/antennacond-regular.ttf";
        }

}
