/*
 * Keeps one lazily created Tracker that holds the main web view and reports that the menu was
 * opened by running a JavaScript call in that page; init must set the view before trackMenuOpen is
 * called.
 */
package ch.blick.shared.utils;

import ch.blick.shared.widget.webview.BlickWebView;

public class Tracker {
	private static Tracker instance;

	public static Tracker getInstance() {
		if(instance != null)
			return instance;
		
		instance = new Tracker();
		return instance;	
	}
	
	public static Tracker init(BlickWebView mainWebView) { 
		Tracker tracker = Tracker.getInstance();
		tracker.setMainView(mainWebView);
		return tracker;
	}
	
	private BlickWebView mainView;
	
	public void trackMenuOpen() {
		// Runs in the page already loaded in mainView and calls trackMenuOpen on the scope of the
		// element with id navigationbar.
		mainView.loadUrl("javascript:angular.element(document.getElementById('navigationbar')).scope().trackMenuOpen();");
	}

	private void setMainView(BlickWebView mainWebView) {
		mainView = mainWebView;
	}
}
