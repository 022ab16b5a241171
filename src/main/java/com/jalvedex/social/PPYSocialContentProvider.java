package com.jalvedex.social;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalvedex.ui.SocialManager;
import com.jalvedex.ui.WebCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * Serves the web cache's files to the web views, read-only: content://AUTHORITY/cache/NAME is
 * the file NAME in the WebCache directory. SocialManager.init reads the authority from the
 * manifest's declaration of this provider.
 */
public class PPYSocialContentProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		// Nothing to set up here: every request looks up the web cache when it arrives.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		WebCache cache = SocialManager.getInstance().getWebCache();
		List<String> segments = uri.getPathSegments();
		// Only two-segment paths, "cache" then the name, are served. Anything else, or no cache
		// yet, is reported as not found.
		if (cache == null || segments.size() != 2 || !"cache".equals(segments.get(0))) {
			throw new FileNotFoundException(uri.toString());
		}
		File dir = cache.getCacheDir();
		// Path segments arrive decoded, so the name may hold ".." or a separator. The canonical
		// check below rejects such names, e.g. "../x".
		File file = new File(dir, segments.get(1));
		try {
			// Only a file directly inside the cache directory is served.
			if (!dir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
				throw new FileNotFoundException(uri.toString());
			}
		} catch (IOException e) {
			// A path that cannot be resolved is also reported as not found.
			throw new FileNotFoundException(uri.toString());
		}
		// Always read-only, whatever mode the caller asked for.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
