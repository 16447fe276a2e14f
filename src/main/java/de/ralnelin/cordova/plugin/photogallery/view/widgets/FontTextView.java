/*
 * Base for text views with a custom font: each subclass names a font asset, and the constructors
 * load it into a typeface and set it on the view.
 */
package de.ralnelin.cordova.plugin.photogallery.view.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

abstract class FontTextView extends TextView {

        private Typeface mTypeface;

        FontTextView(final Context context) {
                this(context, null);
                init(context);
        }

        FontTextView(final Context context, final AttributeSet attrs) {
                this(context, attrs, 0);
                init(context);
        }

        FontTextView(final Context context, final AttributeSet attrs, final int defStyle) {
                super(context, attrs, defStyle);
                init(context);
        }

        private void init(final Context context) {
                // Skipped without a context and in the layout editor preview. Chained constructors
                // run init more than once, so the null check loads the asset only on the first
                // pass.
                if (context != null && !isInEditMode()) {
                        // Typeface is only created once per view
                        if (mTypeface == null) {
                                mTypeface = Typeface.createFromAsset(context.getAssets(), getFontTypeFaceName());
                        }
                        setTypeface(mTypeface);
                }
        }

        protected abstract String getFontTypeFaceName();
}
