/*
 * Runs on the UI thread and has Glide load the URL at the thread's row position into that row's
 * ImageView, replacing the placeholder icon.
 */
package com.software.ad.audioguidefortravelandtourism;

import com.bumptech.glide.Glide;

class UiImageUpdater implements Runnable {
    final ImageLoaderThread thread;

    UiImageUpdater(ImageLoaderThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        String imgurl = thread.adapter.imageUrls[thread.position];
        Glide.with(thread.adapter.activity)
                .load(imgurl)
                .into(thread.imageView);
    }
}
