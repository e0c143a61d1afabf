/*
 * Implements Volley's ImageCache on disk. Each URL maps to a file named by its MD5 hex, and each
 * read touches the file's modification time. Each write then prunes the folder, so the
 * modification time serves as the last-use time that trim sorts on.
 */
package com.ralsazo.volleyTool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.volley.toolbox.ImageLoader;
import com.ralsazo.util.LogUtil;
import com.ralsazo.util.encryption.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/** Bitmaps kept as files in a folder under rootDir, the least recently used dropped past maxBytes. */
public class DiskBitmapCache implements ImageLoader.ImageCache {
	private final File dir;
	private final long maxBytes;

	public DiskBitmapCache(File rootDir, int maxBytes) {
		// The folder is only created on the first put.
		this.dir = new File(rootDir, "bitmaps");
		this.maxBytes = maxBytes;
	}

	@Override
	public Bitmap getBitmap(String url) {
		File file = fileFor(url);
		if (!file.exists()) {
			return null;
		}
		// Touching marks the entry recently used, so trim deletes it last.
		file.setLastModified(System.currentTimeMillis());
		return BitmapFactory.decodeFile(file.getPath());
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// If the folder cannot be made, the bitmap is simply not cached.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileFor(url));
			// PNG is lossless, and the quality argument is ignored for it.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil.w("DiskBitmapCache", e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		// trim runs after every put, even one whose write failed.
		trim();
	}

	private File fileFor(String url) {
		return new File(dir, MD5.GetMD5Code(url));
	}

	private void trim() {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		// Oldest modification time first.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		// Deletes from the oldest until the total fits, e.g. maxBytes 100 with files of 60, 50 and
		// 40 bytes, oldest first, totals 150; deleting the 60 leaves 90 and stops.
		for (int i = 0; i < files.length && total > maxBytes; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}
}
