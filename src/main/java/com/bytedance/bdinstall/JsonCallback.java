/*
 * Callback that receives a string together with a JSON object.
 */
package com.bytedance.bdinstall;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(String string, JSONObject json);
}
