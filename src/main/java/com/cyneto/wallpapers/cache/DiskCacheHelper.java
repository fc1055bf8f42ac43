/*
 * Writes text files to disk, builds image cache file names and removes two older image cache
 * directories. writeTextToFileAsynchronously passes writeTextToFile to SharedManager.
 * getImageFileName uses getFileExtensionFromURL, which falls back to
 * KM_DEFAULT_IMAGE_EXTENSION_STRING. removeDeprecatedImageCacheDirectories deletes directory trees
 * depth-first with an explicit stack. All members are static, and the extension field is the only
 * state.
 */
package com.cyneto.wallpapers.cache;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.cyneto.wallpapers.data.Wallpaper;
import com.cyneto.wallpapers.helpers.ClientConstants;
import com.cyneto.wallpapers.helpers.KMLog;
import com.cyneto.wallpapers.utils.SharedManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Stack;

public class DiskCacheHelper {

	public static void writeTextToFileAsynchronously(final String text, final String outFileName) {
		SharedManager.executeRunnable(new Runnable() {
			@Override
			public void run() {
				writeTextToFile(text, outFileName);
			}
		});
	}

	public static void writeTextToFile(String text, String outFileName) {
		try {
			File outputFile = new File(outFileName);
			// mkdirs creates any missing parent directories so that the FileWriter below can open
			// the path; if they already exist it just returns false.
			outputFile.getParentFile().mkdirs();
			// Deleting and then recreating the file makes the new text replace any earlier
			// contents.
			if (outputFile.exists()) {
				outputFile.delete();
			}
			outputFile.createNewFile();
			FileWriter writer = new FileWriter(outputFile);
			// The finally block closes the writer even when write throws; any IOException is only
			// logged, so callers cannot tell whether the write succeeded.
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
		} catch (IOException ex) {
			KMLog.error("writeTextToFile", "caught exception: ", ex);
		}
	}

	public static String getImageFileName(Wallpaper wallpaper) {
		String filenameString = null;
		String fileExtensionString = null;
		if (wallpaper != null) {
			String imageURLString = wallpaper.getDownload();

			// The name is the wallpaper id plus the download URL's extension, e.g. id 42 with a
			// download ending in "a.png" gives "42.png".
			filenameString = Integer.toString(wallpaper.getId());
			fileExtensionString = getFileExtensionFromURL(imageURLString);
		} else {
			// Without a wallpaper, the current time in milliseconds becomes the base name,
			// followed by ".jpg".
			long currentTimestamp = System.currentTimeMillis();
			filenameString = Long.toString(currentTimestamp);
			fileExtensionString = KM_DEFAULT_IMAGE_EXTENSION_STRING;
		}

		return String.format("%s.%s", filenameString, fileExtensionString);
	}

	public static String getFileExtensionFromURL(String urlString) {
		String fileExtensionString = MimeTypeMap.getFileExtensionFromUrl(urlString);
		// MimeTypeMap returns an empty string when the URL has no usable extension, and that case
		// (or null) falls back to "jpg".
		fileExtensionString = TextUtils.isEmpty(fileExtensionString) ? KM_DEFAULT_IMAGE_EXTENSION_STRING : fileExtensionString;

		return fileExtensionString;
	}

	public static String KM_DEFAULT_IMAGE_EXTENSION_STRING = "jpg";

	public static void removeDeprecatedImageCacheDirectories() {
		String cacheDirectoryPathString = null;
		// The cache root is on external storage only while it is mounted, otherwise on internal
		// storage, so only the tree under the current root is cleared.
		boolean isSDCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (isSDCardMounted) {
			cacheDirectoryPathString = ClientConstants.getExternalCacheDirectoryPath();
		} else {
			cacheDirectoryPathString = ClientConstants.getCacheDirectoryPath();
		}

		String cacheImagesDirectoryPathString = cacheDirectoryPathString + "/images";
		String cacheThumbnailsDirectoryPathString = cacheDirectoryPathString + "/thumbnails";

		File thumbnailsDirectory = new File(cacheThumbnailsDirectoryPathString);
		File imagesDirectory = new File(cacheImagesDirectoryPathString);

		// Thumbnails is pushed first, so the images tree is processed first because the stack is
		// last-in, first-out.
		Stack<File> fileStack = new Stack<File>();
		if (thumbnailsDirectory.exists()) {
			fileStack.push(thumbnailsDirectory);
		}

		if (imagesDirectory.exists()) {
			fileStack.push(imagesDirectory);
		}

		// A directory stays on the stack while its children are pushed; when it is on top again
		// with no entries, it is popped and deleted. Example: images/ holding a.jpg pushes a.jpg,
		// which is popped and deleted as a file; images/ then lists empty and is deleted.
		while (!fileStack.isEmpty()){
			// start from a directory and enumerate, push for every sub-directory
			// and then delete that folder
			File currentDirectory = fileStack.peek();
			if (currentDirectory.isDirectory()) {
				File[] subDirectoriesList = currentDirectory.listFiles();
				// A null listing is handled like an empty one: the entry is popped and deleted.
				if (subDirectoriesList != null && subDirectoriesList.length > 0) {
					for (File subDirectory : subDirectoriesList) {
						fileStack.push(subDirectory);
					}
				} else {
					fileStack.pop().delete();
				}
			} else {
				fileStack.pop().delete();
			}
		}


	}
}
