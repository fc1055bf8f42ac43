/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.cyneto.wallpapers.data;

public class EventWallpaperListChanged {
}
