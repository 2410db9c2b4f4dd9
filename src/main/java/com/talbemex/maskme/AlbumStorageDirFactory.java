/*
 * Abstract contract that maps an album name to the directory where its files are stored.
 */
package com.talbemex.maskme;

import java.io.File;

abstract class AlbumStorageDirFactory {
		public abstract File getAlbumStorageDir(String albumName);
}
