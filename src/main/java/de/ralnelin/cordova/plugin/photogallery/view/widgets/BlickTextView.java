/*
 * A text view that draws its text in the typeface from the asset "fonts/Blick.ttf"; the
 * constructors only pass their arguments to FontTextView, which loads and applies the font.
 */
package de.ralnelin.cordova.plugin.photogallery.view.widgets;

import android.content.Context;
import android.util.AttributeSet;

public class BlickTextView extends FontTextView {
        public BlickTextView(final Context context) {
                super(context);
        }

        public BlickTextView(final Context context, final AttributeSet attrs) {
                super(context, attrs);
        }

        public BlickTextView(final Context context, final AttributeSet attrs, final int defStyle) {
                super(context, attrs, defStyle);
        }

        @Override
        protected String getFontTypeFaceName() {
                return "fonts/Blick.ttf";
        }

}
