package com.software.ad.audioguidefortravelandtourism;

/**
 * Loads the adapter's image URL for one row into its ImageView; must run on the UI thread.
 */
class UiImageUpdater implements Runnable {
    final ImageLoaderThread thread;

    UiImageUpdater(ImageLoaderThread a) {
        this.thread = a;
    }

    @Override
    public void run() {
        String imgurl = thread.adapter.imageUrls[thread.position];
        c.a.a.c_2.t(thread.adapter.activity)
                .o(imgurl)
                .k(thread.imageView);
    }
}
