/*
 * Wallpaper subclass that stores a link scheme and limits its host content id to the range 1 to 3.
 */
package com.cyneto.wallpapers.data;

public class DeepLinkWallpaper extends Wallpaper {



	private String scheme;

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public String getScheme() {
		return scheme;
	}


	@Override
	public int getHostContentID() {
		int customHostContent = optionalHostContentID;
		// Values outside 1..3 become 3: 0 or 7 return 3, and 2 returns 2.
		customHostContent = (customHostContent >= 1 && customHostContent <= 3) ? customHostContent : 3;
		return customHostContent;
	}
}
