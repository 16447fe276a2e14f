/*
 * Binds CocktailListAdapterService and treats its binder as a RemoteViews factory. It then checks
 * that the factory lists ten rows, each matching the edge_labels and edge_urls resource arrays at
 * the same index: the row's text gives the label and its fill-in intent's data gives the URL.
 */
package ch.blick.shared.list;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.blick.shared.R;

@RunWith(RobolectricTestRunner.class)
public class CocktailListAdapterServiceTest {

    @Test
    public void boundServiceListsTheEdgeShortcutsWithLabelAndUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, CocktailListAdapterService.class);
        // onBind returns a binder, and Stub.asInterface gives the factory interface over it that a
        // widget host would call.
        IRemoteViewsFactory factory = IRemoteViewsFactory.Stub.asInterface(
                Robolectric.buildService(CocktailListAdapterService.class, intent).create().get().onBind(intent));
        // onDataSetChanged runs first, so the factory has loaded its rows before getCount is
        // asked.
        factory.onDataSetChanged();

        String[] labels = context.getResources().getStringArray(R.array.edge_labels);
        String[] urls = context.getResources().getStringArray(R.array.edge_urls);
        assertEquals(10, factory.getCount());
        for (int i = 0; i < factory.getCount(); i++) {
            // Applying the RemoteViews inflates a real TextView for the row, with a FrameLayout as
            // its parent.
            TextView row = (TextView) factory.getViewAt(i).apply(context, new FrameLayout(context));
            assertEquals(labels[i], row.getText().toString());
            // The fill-in intent is stored as a RemoteResponse in the view's tag under the
            // internal fillInIntent id. The first element of its launch options is the Intent
            // whose data should be the row's URL.
            RemoteViews.RemoteResponse response = (RemoteViews.RemoteResponse) row.getTag(com.android.internal.R.id.fillInIntent);
            assertEquals(urls[i], response.getLaunchOptions(row).first.getDataString());
        }
        // The factory is handed the same intent when it is destroyed after the checks.
        factory.onDestroy(intent);
    }
}
