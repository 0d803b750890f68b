/*
 * Logging sink with five severity levels, each taking a message and an optional throwable.
 */
package com.bytedance.bdinstall;

public interface Logger {
    void warn(String message, Throwable throwable);

    void error(String message, Throwable throwable);

    void info(String message, Throwable throwable);

    void debug(String message, Throwable throwable);

    void verbose(String message, Throwable throwable);
}
