/* Stand-in for the Facebook SDK 3, which no registry serves: the HTTP method of a graph request. */
package com.facebook;

public enum HttpMethod {
    POST
}
