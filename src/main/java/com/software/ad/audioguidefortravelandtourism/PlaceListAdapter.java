/*
 * Supplies the rows of a list of places: the titles array sets the row count, and each row shows a
 * title, a distance and an image. getView inflates a new row on every call and sets a default
 * places icon, then either starts an ImageLoaderThread that has Glide fetch the row's URL or shows
 * the row's local icon. activity and imageUrls are package-visible because the loader thread and
 * UiImageUpdater read them.
 */
package com.software.ad.audioguidefortravelandtourism;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class PlaceListAdapter extends ArrayAdapter<String> {
    final Activity activity;
    private final String[] titles;
    private final String[] distances;
    /**
     * When false, titles and distances are not set on the row and only the image is filled in.
     */
    private final boolean showDetails;
    final String[] imageUrls;
    private final Integer[] icons;

    /**
     * dist, icons and imageUrls are indexed by the same position as title, so each must be at
     * least as long as title; imageUrls may be null, and then every row uses its local icon.
     */
    public PlaceListAdapter(Activity context, String[] title, String[] dist, Integer[] icons, boolean show, String[] imageUrls) {
        super(context, R.layout.list_single, title);
        this.activity=context;
        this.titles = title;
        this.distances = dist;
        this.icons = icons;
        this.showDetails = show;
        this.imageUrls=imageUrls;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try {
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The view passed in for reuse is ignored and a fresh row is inflated each time, so
            // each loader thread targets the ImageView of its own new row.
            View rowView = inflater.inflate(R.layout.list_single, null, true);

            // Handle TextView and display string from array
            final ImageView imageView = rowView.findViewById(R.id.img);
            TextView txtTitle = rowView.findViewById(R.id.txt);
            TextView txtDist = rowView.findViewById(R.id.txtdist);

            int drawableId = activity.getResources().getIdentifier("@android:drawable/ic_menu_myplaces", null, null);
            imageView.setImageResource(drawableId);
            // A row with no URL, or an empty one, shows its local icon.
            if ((imageUrls != null) && (imageUrls[position] != null) && (imageUrls[position].length() > 0)) {
                final ImageLoaderThread imgThread = new ImageLoaderThread(this, position, imageView);
                imgThread.start();
            } else {
                if (icons[position] != null)
                    imageView.setImageResource(icons[position]);
            }
            if (showDetails) {
                txtTitle.setText(titles[position]);
                txtDist.setText(distances[position]);
            }
            return rowView;
        } catch (Exception ex) {
            ex.printStackTrace();
            // The error is thrown on with its cause, so the list does not fail later on a null row.
            throw new RuntimeException(ex);
        }
    }
}
