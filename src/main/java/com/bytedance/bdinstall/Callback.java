/*
 * Interface with no methods; NoOpCallback is its empty implementation.
 */
package com.bytedance.bdinstall;

public interface Callback {
    class NoOpCallback implements Callback {
    }
}
