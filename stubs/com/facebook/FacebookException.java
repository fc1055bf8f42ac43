/* Stand-in for the Facebook SDK 3, which no registry serves: the error a dialog may report. */
package com.facebook;

public class FacebookException extends RuntimeException {
}
