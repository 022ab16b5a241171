/*
 * Owns the local page database as a lazily created singleton. initialize unpacks the bundled
 * database file on first run and opens it, and updatePages applies server page updates either to
 * the database or to the web cache. While no database is open, each accessor that uses it does
 * nothing or returns a fallback. After every update attempt, setUpdateStatus(2) tells each live
 * WebViewController to open its initial URL. dispose closes the database and drops the singleton.
 */
package com.jalvedex.ui;

import java.io.File;

import org.json.JSONArray;

public final class PageDatabaseManager implements Disposable {
    private static PageDatabaseManager instance;
    private PageCache pageDb;
    /**
     * Status 2 is the value that makes setUpdateStatus release the live web views.
     */
    private int updateStatus;

    private PageDatabaseManager() {
    }

    public static synchronized PageDatabaseManager getInstance() {
        PageDatabaseManager pageDatabaseManager;
        synchronized (PageDatabaseManager.class) {
            if (instance == null) {
                instance = new PageDatabaseManager();
            }
            pageDatabaseManager = instance;
        }
        return pageDatabaseManager;
    }

    /**
     * Clearing instance makes the next getInstance build a fresh manager, which needs initialize
     * again before any page can be read.
     */
    public final void dispose() {
        if (this.pageDb != null) {
            this.pageDb.close();
            this.pageDb = null;
        }
        instance = null;
    }

    public final PageCache getPageDb() {
        return this.pageDb;
    }

    public final int getUpdateStatus() {
        return this.updateStatus;
    }

    public final int getVersion() {
        // -1 means no database is open.
        return this.pageDb != null ? this.pageDb.getVersion() : -1;
    }

    /**
     * Unpacks only when the database file is missing. It writes to a .tmp file and renames it
     * afterwards, so a failed or partial unpack never sits under the final name and is tried again
     * on the next run.
     */
    public final void initialize() {
        File file = new File(SocialManager.getInstance().getDatabaseDir(), "com.jalvedex.socialsdk.new.lite.140.db");
        if (!file.exists()) {
            // Unpack the bundled database through a temporary file
            DataSource assetFile = new DataSource("com.jalvedex.socialsdk.new.lite.140.db.bin");
            File tmpFile = new File(file.getAbsolutePath() + ".tmp");
            if (FileUtils.decompressGZipToFile(assetFile.openInput(), tmpFile)) {
                if (!tmpFile.renameTo(file)) {
                    ButtonDialog.Builder.e("Failed to rename %s to %s", tmpFile, file);
                }
            } else {
                ButtonDialog.Builder.e("Failed to decompress page db");
            }
        }
        // Checked again because unpacking may have failed; without the file, pageDb stays null.
        if (file.exists()) {
            this.pageDb = new PageCache("com.jalvedex.socialsdk.new.lite.140.db");
        } else {
            ButtonDialog.Builder.w("Can't find the content db, request from remote in future");
        }
    }

    /**
     * Reports ready whether or not a database is open.
     */
    public final boolean isReady() {
        return true;
    }

    public final String newPageContent(String name) {
        return this.pageDb != null ? this.pageDb.newPageContent(name) : null;
    }

    public final void savePage(String name, String content, int type, int version) {
        if (this.pageDb != null) {
            this.pageDb.savePage(name, content, type, version);
        }
    }

    public final void sendUpdateRequest() {
    }

    public final void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
        if (this.updateStatus == 2) {
            // Each live controller is told while the lock on liveControllers is held.
            synchronized (WebViewController.liveControllers) {
                for (int i = 0; i < WebViewController.liveControllers.size(); i++) {
                    WebViewController webViewController = (WebViewController) WebViewController.liveControllers.get(i);
                    webViewController.openInitUrlIfPossible();
                }
            }
        }
    }

    public final void setVersion(int version) {
        if (this.pageDb != null) {
            this.pageDb.setVersion(version);
        }
    }

    /**
     * Expects update[1] to be the server page version and update[2] to be a flat array of name,
     * type, version and content quadruples. Nothing is applied when no database is open or the
     * versions already match.
     */
    public final void updatePages(JSONArray update) {
        try {
            int newVersion = update.getInt(1); // page version
            if (this.pageDb != null && newVersion != this.pageDb.getVersion()) {
                ButtonDialog.Builder.w("about to update pages: %d, server %d, local %d", Integer.valueOf(update.length() - 2), Integer.valueOf(newVersion), Integer.valueOf(this.pageDb.getVersion()));
                if (update.length() > 2) {
                    JSONArray pages = update.optJSONArray(2); // array of pages
                    for (int index = 0; index < pages.length(); index += 4) {
                        String name = pages.getString(index);
                        int type = pages.getInt(index + 1);
                        int version = pages.getInt(index + 2);
                        String content = pages.getString(index + 3);
                        // Types 1 and 2 are stored as UTF-8 files in the web cache; for example,
                        // ["a",1,3,"x","b",0,3,"y"] writes a to the cache and saves b with type 0
                        // and version 3.
                        if (type == 1 || type == 2) {
                            SocialManager.getInstance().getWebCache().saveCacheWebFile(name, StringUtils.utf8Bytes(content));
                        } else {
                            this.pageDb.savePage(name, content, type, version);
                        }
                    }
                }
                // The local version moves only after all pages are written; an exception before
                // this point leaves the old version in place, so a later update with that version
                // is not skipped.
                this.pageDb.setVersion(newVersion);
            }
        } catch (Exception exception) {
            ButtonDialog.Builder.w("Failed to update database: %s", exception);
        }
        // Runs after success, failure or no change alike, so the waiting web views are always
        // released.
        setUpdateStatus(2);
    }
}
