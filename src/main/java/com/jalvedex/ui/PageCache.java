/*
 * Caches page content in a SQLite table keyed by page name, with the cache version kept in the
 * wrapper's key-value store.
 */
package com.jalvedex.ui;

import android.database.Cursor;

public final class PageCache extends DatabaseWrapper {
	public PageCache(String name) {
		super(name);
	}

	protected final void createInitialTables() {
		super.createInitialTables();

		createTable("create table if not exists page (name TEXT, content TEXT, type INTEGER, version INTEGER, PRIMARY KEY(name))");
	}

	protected final void createPageTable() {
		createTable("create table if not exists page (name TEXT, content TEXT, type INTEGER, version INTEGER, PRIMARY KEY(name))");
	}

	/**
	 * Returns 0 when no version has been saved.
	 */
	public final int getVersion() {
		return kvInt("k_version", 0);
	}

	/**
	 * Returns the stored content, or null when there is no open database, no row or a read error;
	 * the finally block closes the cursor on every path, including the early return.
	 */
	public final synchronized String newPageContent(String url) {
		String result = null;
		if (this.db != null) {
			Cursor cursor = this.db.rawQuery(
					"SELECT content FROM page WHERE name=?",
					new String[] { url });
			if (cursor != null)
				try {
					if (cursor.moveToNext()) {
						result = cursor.getString(0);
						return result;
					}
				} catch (Exception e) {
					ButtonDialog.Builder.dw(e,
							"Failed to newPageContent %s", new Object[] { url });
				} finally {
					cursor.close();
				}
		}
		return result;
	}

	public final void savePage(String url, String content, int type,
			int version) {
		// REPLACE overwrites any row with the same name, so saving a page twice keeps only the
		// latest content.
		update("REPLACE INTO page (name, content, type, version) VALUES (?, ?, ?, ?)",
				new Object[] { url, content, Integer.valueOf(type),
						Integer.valueOf(version) });
	}

	public final void setVersion(int version) {
		kvSaveInt("k_version", version, -1);
	}
}
