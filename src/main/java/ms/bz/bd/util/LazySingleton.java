/*
 * Holds one instance that create builds on the first get, with double-checked locking, and hands
 * the same instance to every later get.
 */
package ms.bz.bd.util;

public abstract class LazySingleton<T> {
    private volatile T instance;

    protected abstract T create(Object... objects);

    public final T get(Object... objects) {
        if (instance == null) {
            synchronized (this) {
                if (instance == null) {
                    instance = create(objects);
                }
            }
        }
        return instance;
    }
}
