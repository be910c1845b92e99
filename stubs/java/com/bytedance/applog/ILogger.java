/*
 * Stand-in for the ByteDance AppLog attribution SDK's logger (see AppLog): receives each line the
 * stand-in logs.
 */
package com.bytedance.applog;

public interface ILogger {
    void log(String message, Throwable throwable);
}
