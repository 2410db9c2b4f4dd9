/*
 * Resolves an album directory as a child of the shared public Pictures folder, giving only the
 * path without creating the folder.
 */
package com.talbemex.maskme;

import android.os.Environment;

import java.io.File;

/**
 * SDK 8 and up: the album lies under the public Pictures folder.
 */
final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

	@Override
	public File getAlbumStorageDir(String albumName) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
	}
}
