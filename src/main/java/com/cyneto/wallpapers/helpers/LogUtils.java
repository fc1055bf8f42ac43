/*
 * Each method creates a Throwable and takes element 1 of its stack trace, which is the frame of
 * the method that called it.
 */
package com.cyneto.wallpapers.helpers;

public class LogUtils {

    public static void d(String tag) {
        StackTraceElement traceElement = (new Throwable()).getStackTrace()[1];
    }

    public static void w(String tag) {
        StackTraceElement traceElement = (new Throwable()).getStackTrace()[1];
    }

    public static void i(String tag) {
        StackTraceElement traceElement = (new Throwable()).getStackTrace()[1];
    }

    public static void e(String tag) {
        StackTraceElement traceElement = (new Throwable()).getStackTrace()[1];
    }
}
