/*
 * A text view that draws its text in the typeface from the asset "fonts/antennacond-light.ttf";
 * the constructors just forward to FontTextView, which loads the font and applies it.
 */
package de.ralnelin.cordova.plugin.photogallery.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class OverlayLightTextView extends FontTextView {
        public OverlayLightTextView(final Context context) {
                super(context);
        }

        public OverlayLightTextView(final Context context, final AttributeSet attrs) {
                super(context, attrs);
        }

        public OverlayLightTextView(final Context context, final AttributeSet attrs, final int defStyle) {
                super(context, attrs, defStyle);
        }

        @Override
        protected String getFontTypeFaceName() {
                return "fonts/antennacond-light.ttf";
        }

}
