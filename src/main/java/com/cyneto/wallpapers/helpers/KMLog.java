/*
 * Offers the logging calls used across the helpers, with debug, info, warning and error overloads
 * for plain messages, format patterns and throwables. Every method body here is empty, so a call
 * has no effect and nothing reaches any log output.
 */
package com.cyneto.wallpapers.helpers;

public class KMLog {
    public static void debug(String logTag, String message)           { }

    public static void debug(String logTag, String message, Throwable throwable)           { }

    public static void info(String logTag, String message) {
    }

    public static void info(String logTag, String stringPattern, Object... arguments)    { }

    public static void info(String logTag, String message, Throwable throwable)    { }

    public static void warning(String logTag, String message) {
    }

    public static void warning(String logTag, String stringPattern, Object... arguments)    { }

    public static void warning(String logTag, Throwable throwable)    { }

    public static void warning(String logTag, String message, Throwable throwable)    { }

    public static void error(String logTag, String message)           { }

    public static void error(String logTag, String stringPattern, Object... arguments)    { }

    public static void error(String logTag, String message, Throwable throwable)    { }

    /**
     * Returns 0 for every priority, tag and message.
     */
    public static int println(int priority, String tag, String msg)    {
        return 0;
    }

    public static void printThrowableError(String logTag, Throwable e) {}
}
