/*
 * Runnable that tells each listener still registered with its network watcher that the network is
 * ready; the watcher holds listeners only through weak references.
 */
package com.bytedance.bdinstall;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class ObserverNotifier implements Runnable {
    final InstallController.NetworkWatcher owner;

    ObserverNotifier(InstallController.NetworkWatcher owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Iterate over a copy so listeners may unregister themselves while being notified.
        for (final WeakReference<InstallController.NetworkWatcher.Listener> ref : new ArrayList<>(this.owner.listeners)) {
            // ref.get() returns null once the listener has been garbage collected, so such entries
            // are skipped and are not removed here.
            final InstallController.NetworkWatcher.Listener observer = ref.get();
            if (observer != null) {
                observer.onNetworkReady();
            }
        }
    }
}
