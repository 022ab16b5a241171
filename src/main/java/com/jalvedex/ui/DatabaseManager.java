package com.jalvedex.ui;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The web pages' databases of scope 3 and up, kept as files in SocialManager's database
 * directory (scope 1 lives in WebBridge, scope 2 in WebViewController). They stay open while a
 * resource consumer is registered and are closed when the last one leaves.
 */
public final class DatabaseManager {
    private static DatabaseManager instance = new DatabaseManager();
    /**
     * Keyed by "scope:id", e.g. "3:scores", so the same id in two scopes gives two separate
     * databases.
     */
    private final HashMap databases = new HashMap();
    private final ResourceConsumerList consumers = new ResourceConsumerList();

    private DatabaseManager() {
    }

    public static DatabaseManager getInstance() {
        return instance;
    }

    public final DatabaseWrapper findDatabase(String name, int scope) {
        // Same as openDatabase: a lookup opens the database if it is not yet open.
        return openDatabase(name, scope);
    }

    /**
     * Opens, or returns the already open, file database of that id and scope; null below scope 3.
     */
    public final synchronized DatabaseWrapper openDatabase(String id, int scope) {
        if (scope < 3) {
            ButtonDialog.Builder.debugWarn("not a file database scope: %s, %d", id, scope);
            return null;
        }
        String key = scope + ":" + id;
        DatabaseWrapper db = (DatabaseWrapper) databases.get(key);
        if (db == null) {
            // Hashing the id makes any id text usable as a file name. Scope 3 gives
            // "com.jalvedex.social.db3." followed by 32 hex digits.
            db = DatabaseWrapper.openFileDatabase("com.jalvedex.social.db" + scope + "." + FileUtils.md5(id));
            db.setDbId(id);
            db.setScope(scope);
            databases.put(key, db);
        }
        return db;
    }

    public final synchronized void registerResourceConsumer(ResourceConsumer consumer) {
        consumers.registerResourceConsumer(consumer);
    }

    public final synchronized void unregisterResourceConsumer(ResourceConsumer consumer) {
        consumers.unregisterResourceConsumer(consumer);
        // Databases close only when the last consumer leaves; the next openDatabase opens the
        // files again.
        if (consumers.size() == 0) {
            for (Iterator iter = databases.values().iterator(); iter.hasNext();) {
                ((DatabaseWrapper) iter.next()).close();
            }
            databases.clear();
        }
    }
}
