/*
 * Displays the image at the given path inside a generated HTML page, centred on a black background
 * at full width.
 */
package de.ralnelin.cordova.plugin.photogallery.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class GifWebView extends WebView {

	public GifWebView(Context context, String path) {
		super(context);

		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);

		setOnTouchListener(new View.OnTouchListener() {
            @Override
			public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch event, so the user can't scroll or zoom the
                // page.
                return true;
            }
        });
		
		loadData(
				"<html><body style='background-color: black;'><img style='width:100%;position: absolute;\n" +
		        "    top: 0; bottom:0; left: 0; right:0;\n" +
		        "    margin: auto;' src='"
				 + path + "' ></body></html>", "text/html", null);
	}
	
}
