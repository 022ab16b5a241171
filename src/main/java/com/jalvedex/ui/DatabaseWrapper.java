/*
 * Wraps one SQLite database, file-backed or in-memory, and offers logged helpers for DDL, updates,
 * row queries and a small key-value table with expiry. Each constructor path opens the database
 * and then creates the kv table, so the kv helpers work straight after construction. The query and
 * update helpers are synchronized on the wrapper and report SQL failures as null, false or -1.
 * Query results come back as strings.
 */
package com.jalvedex.ui;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.File;

public class DatabaseWrapper
  implements Closeable
{
  SQLiteDatabase db;
  private boolean inMemory;
  private int scope;
  private String dbFilename;
  private String dbId;

  public DatabaseWrapper(String filename)
  {
    this.dbFilename = filename;
    // A null filename opens a fresh in-memory database whose data is lost on close. Any other name
    // is a file inside SocialManager's database directory, created if absent.
    if (filename == null)
    {
      this.db = SQLiteDatabase.create(null);
      this.inMemory = true;
    }
    else
    {
      this.inMemory = false;
      File file = new File(SocialManager.getInstance().getDatabaseDir(), filename);
      this.db = SQLiteDatabase.openOrCreateDatabase(file, null);
    }
    // Runs for both kinds, so the kv table exists before any kv helper is called; subclasses can
    // extend the schema by overriding createInitialTables.
    createInitialTables();
  }

  public static String[] convertBindArgs(Object[] args)
  {
    if (args == null)
      return null;
    String[] bindArgs = new String[args.length];
    for (int i = 0; i < args.length; i++)
    {
      Object arg = args[i];
      // Null is replaced by an empty string after a warning, so a null argument matches '' rather
      // than SQL NULL.
      if (arg == null)
      {
        ButtonDialog.Builder.dw("null binding is not supported on Android, %s", StringUtils.toString(args));
        bindArgs[i] = "";
      }
      else
      {
        bindArgs[i] = arg.toString();
      }
    }
    return bindArgs;
  }

  public static DatabaseWrapper openFileDatabase(String filename)
  {
    return new DatabaseWrapper(filename);
  }

  public static DatabaseWrapper openMemoryDatabase()
  {
    return new DatabaseWrapper(null);
  }

  @Override
  public void close()
  {
    if (this.db == null)
      return;
    this.db.close();
  }

  public synchronized int countForTable(String table)
  {
    if (this.db == null)
      return -1;
    // Stays -1 when the count query fails. The table name is pasted into the SQL text, so it must
    // be a plain table name.
    int count = -1;
    try
    {
      count = (int)this.db.compileStatement("select count(1) from " + table).simpleQueryForLong();
    }
    catch (SQLException e)
    {
      ButtonDialog.Builder.e(e, "failed to execute countForTable %s", table);
    }
    return count;
  }

  protected void createInitialTables()
  {
    // key is the primary key, so REPLACE in kvSave keeps one row per key; utime holds epoch
    // seconds at save time and life a duration in seconds.
    createTable("create table if not exists kv (key text, value text, utime integer, life integer, primary key(key))");
  }

  public synchronized boolean createTable(String sql)
  {
    if (this.db == null)
      return false;
    try
    {
      this.db.execSQL(sql);
      return true;
    }
    catch (SQLException e)
    {
      ButtonDialog.Builder.e(e, "Failed to create table with sql %s", sql);
    }
    return false;
  }

  public String getDbFilename()
  {
    return this.dbFilename;
  }

  public String getDbId()
  {
    return this.dbId;
  }

  public int getScope()
  {
    return this.scope;
  }

  public boolean isMemory()
  {
    return this.inMemory;
  }

  public int kvInt(String key, int defaultValue)
  {
    // Reads only an unexpired value through newKV, then converts it with StringUtils.intValue,
    // passing defaultValue as the fallback.
    return StringUtils.intValue(newKV(key), defaultValue);
  }

  public void kvSave(String key, String value)
  {
    kvSave(key, value, System.currentTimeMillis() / 1000L, -1);
  }

  public void kvSave(String key, String value, int life)
  {
    kvSave(key, value, System.currentTimeMillis() / 1000L, life);
  }

  // A life of -1 keeps the entry forever.
  public synchronized void kvSave(String key, String value, long utime, int life)
  {
    if (this.db == null)
    {
      ButtonDialog.Builder.dw("kvSave, db is null");
      return;
    }
    try
    {
      // REPLACE overwrites any earlier row for the key, resetting its utime and life.
      this.db.execSQL("REPLACE INTO kv (key, value, utime, life) VALUES (?, ?, ?, ?)", new Object[] { key, value, Long.valueOf(utime), Integer.valueOf(life) });
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.w("Failed to kvSave (%s, %s), %d, %d", key, value, Long.valueOf(utime), Integer.valueOf(life));
    }
  }

  public void kvSaveInt(String key, int value, int life)
  {
    kvSave(key, String.valueOf(value), System.currentTimeMillis() / 1000L, life);
  }

  // Returns the stored value unless its life has run out.
  public synchronized String newKV(String key)
  {
    if (key == null)
      return null;
    if (this.db == null)
      return null;
    Cursor cursor = null;
    try
    {
      // Example: a value saved at second 1000 with life 60 is returned while now is below 1060 and
      // gives null from 1060 on; expired rows stay in the table.
      String sql = StringUtils.format("SELECT value FROM kv WHERE key=? AND ( life = -1 OR (utime +life) > %d)", Long.valueOf(System.currentTimeMillis() / 1000L));
      cursor = this.db.rawQuery(sql, new String[] { key });
      String value;
      if ((cursor != null) && (cursor.moveToNext()))
        value = cursor.getString(0);
      else
        value = null;
      return value;
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e(e, "Failed to execute newKV %s", key);
      return null;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
  }

  public synchronized Object[][] newQueryResult(String sql, Object[] args)
  {
    if (this.db == null)
      return null;
    Cursor cursor;
    try
    {
      cursor = this.db.rawQuery(sql, convertBindArgs(args));
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.e(e, "Failed to rawQuery %s: %s", sql, StringUtils.toString(args));
      cursor = null;
    }
    if (cursor == null)
      return null;
    Object[][] rows = null;
    try
    {
      int columnCount = cursor.getColumnCount();
      // The array is sized from getCount up front. Every cell is read with getString, so numbers
      // arrive as strings and SQL NULL arrives as null.
      rows = new Object[cursor.getCount()][columnCount];
      int row = 0;
      while (cursor.moveToNext())
      {
        for (int column = 0; column < columnCount; column++)
        {
          rows[row][column] = cursor.getString(column);
        }
        row++;
      }
    }
    catch (Exception e)
    {
      // An exception mid-read returns the array with the rows read so far and null cells after
      // them.
      ButtonDialog.Builder.e(e, "Failed to execute newQueryResult");
    }
    finally
    {
      cursor.close();
    }
    return rows;
  }

  public void setDbId(String dbId)
  {
    this.dbId = dbId;
  }

  public void setScope(int scope)
  {
    this.scope = scope;
  }

  public synchronized boolean update(String sql, Object... args)
  {
    if (this.db == null)
      return false;
    // A null varargs array becomes empty, so execSQL always receives an array.
    if (args == null)
      args = new Object[0];
    try
    {
      this.db.execSQL(sql, args);
      return true;
    }
    catch (SQLException e)
    {
      ButtonDialog.Builder.e(e, "failed to update %s, args %s", sql, StringUtils.toString(args));
    }
    return false;
  }
}
