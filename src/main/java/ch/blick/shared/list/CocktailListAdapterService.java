/*
 * Serves remote collection views, such as app-widget lists, a new CocktailListAdapterFactory per
 * request, always built on the application context.
 */
package ch.blick.shared.list;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class CocktailListAdapterService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CocktailListAdapterFactory(getApplicationContext());
     }

}
