/*
 * Runs one step of an install worker and decides when it runs again. When the config asks for a
 * retry once the network is ready, the task first detaches any listener left from the previous
 * run. After a network-type failure, it registers a new listener that moves the worker's pending
 * message 1235 up to now. Unless the worker has finished, the task ends by posting message 1235
 * with the worker after the delay its run returned.
 */
package com.bytedance.bdinstall;

class NetReadyTask implements Runnable {
    final InstallController owner;
    final InstallWorker worker;

    NetReadyTask(final InstallController owner, final InstallWorker worker) {
        this.owner = owner;
        this.worker = worker;
    }

    @Override
    public void run() {
        InstallWorker.WorkResult result;
        if (this.owner.config.retryOnNetworkReady()) {
            final InstallController.NetworkWatcher.Listener previousObserver = this.worker.getNetworkListener();
            if (previousObserver != null) {
                // Clearing the reference and unregistering before doWork keeps at most one
                // listener per worker across retries.
                this.worker.setNetworkListener(null);
                this.owner.networkWatcher.removeListener(previousObserver);
                InstallLog.info("remove observer " + this.worker + ", " + previousObserver);
            }
            result = this.worker.doWork();
            if (this.worker.isFinished()) {
                if (InstallLog.debugEnabled) {
                    InstallLog.debug("worker ends after init " + this.worker);
                }
                return;
            }
            // Re-run the worker as soon as the network becomes available.
            if (!result.success && this.worker.needsNetwork() && result.failureType == 1) {
                final InstallController.NetworkWatcher.Listener observer = new InstallController.NetworkWatcher.Listener() {
                    @Override
                    public void onNetworkReady() {
                        // Acts only if the delayed retry is still pending; removing it and sending
                        // a fresh message runs the worker now instead of queuing two runs.
                        if (NetReadyTask.this.owner.handler.hasMessages(1235, NetReadyTask.this.worker)) {
                            NetReadyTask.this.owner.handler.removeMessages(1235, NetReadyTask.this.worker);
                            NetReadyTask.this.owner.handler.obtainMessage(1235, NetReadyTask.this.worker).sendToTarget();
                            InstallLog.debug("on net ready. do " + NetReadyTask.this.worker + " again");
                        }
                        // The listener removes itself after one call; ObserverNotifier iterates
                        // over a copy, so removing it during notification is allowed.
                        NetReadyTask.this.worker.setNetworkListener(null);
                        NetReadyTask.this.owner.networkWatcher.removeListener(this);
                        InstallLog.info("remove observer " + NetReadyTask.this.worker + ", " + this);
                    }
                };
                this.worker.setNetworkListener(observer);
                this.owner.networkWatcher.addListener(observer);
            }
        } else {
            result = this.worker.doWork();
            if (this.worker.isFinished()) {
                if (InstallLog.debugEnabled) {
                    InstallLog.debug("worker ends after init " + this.worker);
                }
                return;
            }
        }
        // Schedule the next run of this worker.
        this.owner.handler.sendMessageDelayed(this.owner.handler.obtainMessage(1235, this.worker), result.retryDelay);
    }
}
