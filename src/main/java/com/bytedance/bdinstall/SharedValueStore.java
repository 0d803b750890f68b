/*
 * One store per application for values that several parts of the install SDK share: put tells
 * each listener of that key the new value.
 */
package com.bytedance.bdinstall;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SharedValueStore {
    /**
     * Created lazily under the class lock. The context argument is not used, so every caller in
     * the process shares this one store.
     */
    private static SharedValueStore instance;
    /**
     * The map is read and changed only while holding this object's lock; each key's list is
     * copy-on-write.
     */
    private final Map<String, List<ValueListener>> listeners = new HashMap<>();

    public interface ValueListener {
        void onValueChanged(String value);
    }

    public static synchronized SharedValueStore getInstance(Context context) {
        if (instance == null) {
            instance = new SharedValueStore();
        }
        return instance;
    }

    /**
     * Adding the same listener twice to a key makes put call it twice.
     */
    public synchronized void addListener(String key, ValueListener listener) {
        List<ValueListener> list = listeners.get(key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    public void put(String key, String value) {
        List<ValueListener> list;
        // Only the lookup happens under the lock and listeners run outside it. A listener may
        // therefore call addListener without blocking, and the copy-on-write list lets that add
        // proceed while the loop keeps its snapshot.
        synchronized (this) {
            list = listeners.get(key);
        }
        // The value itself is not kept: a key with no listeners yet drops it, and a listener added
        // later never receives it.
        if (list != null) {
            for (ValueListener listener : list) {
                listener.onValueChanged(value);
            }
        }
    }
}
