/*
 * Builds an album directory path from the external storage root, a DCIM folder and the album name,
 * without creating anything on disk.
 */
package com.talbemex.maskme;

import android.os.Environment;

import java.io.File;

/**
 * Before SDK 8: the album lies under the external storage's DCIM folder.
 */
final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStorageDirectory() + "/DCIM/" + albumName);
	}
}
