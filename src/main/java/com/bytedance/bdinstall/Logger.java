/*
 * Logging sink with five severity levels, each taking a message and an optional throwable.
 */
package com.bytedance.bdinstall;

public interface Logger {
    void warn(String string, Throwable throwable);

    void error(String string, Throwable throwable);

    void info(String string, Throwable throwable);

    void debug(String string, Throwable throwable);

    void verbose(String string, Throwable throwable);
}
