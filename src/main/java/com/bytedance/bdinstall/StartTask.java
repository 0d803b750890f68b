/*
 * Starts the install flow by running a startup worker on the controller.
 */
package com.bytedance.bdinstall;

class StartTask implements Runnable {
    final InstallController owner;

    StartTask(final InstallController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Start only once.
        if (this.owner.started.compareAndSet(false, true)) {
            // Only one caller gets here, because compareAndSet flips the shared started flag
            // atomically.
            this.owner.runWorker(new StartupWorker(this.owner.config, this.owner.environment));
        }
    }
}
