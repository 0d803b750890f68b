/*
 * Task that carries one boolean flag fixed at construction.
 */
package com.bytedance.bdinstall;

import ms.bz.bd.util.AbstractTask;

final class FlaggedTask extends AbstractTask {
    final boolean enabled;

    FlaggedTask(boolean enabled) {
        this.enabled = enabled;
    }
}
