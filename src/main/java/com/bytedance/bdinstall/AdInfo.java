/*
 * Base of the listeners that take the device token when the install server hands it out.
 */
package com.bytedance.bdinstall;

abstract class AdInfo implements ConfigListener {
}
