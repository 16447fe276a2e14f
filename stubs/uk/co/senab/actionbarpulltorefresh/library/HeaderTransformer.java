// Stand-in for the ActionBar-PullToRefresh library's header transformer; no release has setBackgroundColorByUrl.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;

public class HeaderTransformer {

    private String backgroundUrl;

    public void setBackgroundColorByUrl(Context context, String url) {
        backgroundUrl = url;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }
}
