/*
 * Abstract base for a byte cache kept as files in one directory. Subclasses choose the directory
 * in prepareCacheDir, map keys to file names in keyToStoreName, and add setup and teardown through
 * doInitCache and doDispose. initCache must run before the file methods. Those methods resolve
 * names against cacheDir, and the base class never assigns cacheDir itself.
 */
package com.jalvedex.ui;

import android.content.Context;

import java.io.File;

public abstract class BaseFileCache {
	protected String cacheDirName;
	protected File cacheDir;
	protected Context context;

	public BaseFileCache(String cacheDirName, Context context) {
		this.cacheDirName = cacheDirName;
		this.context = context;
	}

	public boolean clearCache() {
		ButtonDialog.Builder.debugWarn("start to clear web cache");
		FileUtils.clearDir(cacheDir);
		return true;
	}

	public void dispose() {
		doDispose();
	}

	protected abstract void doDispose();

	protected abstract boolean doInitCache();

	public File getCacheDir() {
		return cacheDir;
	}

	public String getCacheDirName() {
		return cacheDirName;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Short-circuits, so doInitCache runs only when prepareCacheDir left a directory in cacheDir
	 * that exists.
	 */
	public boolean initCache() {
		prepareCacheDir();
		return FileUtils.exist(cacheDir) && doInitCache();
	}

	protected abstract String keyToStoreName(String key);

	public byte[] loadBytesWithKey(String key) {
		File file = new File(cacheDir, keyToStoreName(key));
		return FileUtils.dataFromFile(file);
	}

	protected abstract void prepareCacheDir();

	public boolean saveBytes(String fileName, byte[] data) {
		File file = new File(cacheDir, fileName);
		return FileUtils.writeBytesToFile(file, data);
	}

	public boolean saveBytesWithKey(String key, byte[] data) {
		return saveBytes(keyToStoreName(key), data);
	}
}
