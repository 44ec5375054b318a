/*
 * Runnable that tells the fragment's adapter its whole data set changed; the fragment posts it to
 * the list view.
 */
package com.bravoro.hexlink.devicedetail;

final class NotifyAdapterRunnable implements Runnable {
    final DeviceDetailFragment fragment;

    NotifyAdapterRunnable(DeviceDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        fragment.adapter.notifyDataSetChanged();
    }
}
