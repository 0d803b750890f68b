/*
 * One step of the install flow that NetReadyTask runs until it is finished, and the network
 * listener that waits to run it again.
 */
package com.bytedance.bdinstall;

abstract class InstallWorker {
    private InstallController.NetworkWatcher.Listener networkListener;

    /**
     * How a run went. failureType 1 means the server could not be reached; retryDelay is the wait
     * in ms before the next run.
     */
    static final class WorkResult {
        final boolean success;
        final int failureType;
        final long retryDelay;

        WorkResult(boolean success, int failureType, long retryDelay) {
            this.success = success;
            this.failureType = failureType;
            this.retryDelay = retryDelay;
        }
    }

    abstract WorkResult doWork();

    abstract boolean isFinished();

    abstract boolean needsNetwork();

    InstallController.NetworkWatcher.Listener getNetworkListener() {
        return networkListener;
    }

    void setNetworkListener(InstallController.NetworkWatcher.Listener networkListener) {
        this.networkListener = networkListener;
    }
}
