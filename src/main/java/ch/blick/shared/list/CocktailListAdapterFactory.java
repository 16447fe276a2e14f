/*
 * Supplies the rows of a RemoteViews list from two parallel string arrays read once in onCreate.
 * getCount is taken from the labels, and getViewAt builds each row from the label and url at the
 * same position. The factory holds no other data, so onDataSetChanged and onDestroy have nothing
 * to do.
 */
package ch.blick.shared.list;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import ch.blick.shared.R;

/**
 * Rows of the edge panel's list: one per edge shortcut, clicked through a fill-in intent with its url.
 */
public class CocktailListAdapterFactory implements RemoteViewsService.RemoteViewsFactory {

    private final Context context;
    private String[] labels;
    private String[] urls;

    public CocktailListAdapterFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {
        // Both arrays are indexed by the same position, so edge_urls needs at least as many
        // entries as edge_labels for getViewAt to find a url for every row.
        labels = context.getResources().getStringArray(R.array.edge_labels);
        urls = context.getResources().getStringArray(R.array.edge_urls);
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.cocktail_list_item);
        row.setTextViewText(R.id.edge_item_label, labels[position]);
        // The fill-in intent carries only the url as data; the platform merges it into the
        // collection view's pending-intent template to form the click.
        row.setOnClickFillInIntent(R.id.edge_item_label, new Intent().setData(Uri.parse(urls[position])));
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the platform show its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, and they stay stable because the arrays are fixed after
        // onCreate.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
