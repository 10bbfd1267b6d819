/*
 * Background thread for one list row whose only work is posting a UiImageUpdater to the activity's
 * UI thread, where the image is loaded; the 100 ms sleep comes after posting, so it does not hold
 * that work back.
 */
package com.software.ad.audioguidefortravelandtourism;

import android.widget.ImageView;

class ImageLoaderThread extends Thread {
    final PlaceListAdapter adapter;
    final int position;
    final ImageView imageView;
    ImageLoaderThread(PlaceListAdapter adapter,int position, ImageView imageView) {
        this.adapter = adapter;
        this.position = position;
        this.imageView = imageView;
    }
    @Override
    public void run() {
        adapter.activity.runOnUiThread(new UiImageUpdater(this));
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
