package com.jalvedex.ui;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Array;

public class DatabaseWrapper
  implements Closeable
{
  SQLiteDatabase db;
  private boolean inMemory;
  private int scope;
  private String dbFilename;
  private String dbId;

  /**
   * A null filename opens an in-memory database. Otherwise the file lives in the social manager's
   * database directory and is created if missing. Either way the kv table is ensured.
   */
  public DatabaseWrapper(String paramString)
  {
    this.dbFilename = paramString;
    if (paramString == null)
    {
      SQLiteDatabase localSQLiteDatabase1 = SQLiteDatabase.create(null);
      this.db = localSQLiteDatabase1;
      this.inMemory = true;
    }
    else
    {
      this.inMemory = false;
      File localFile = new File(SocialManager.getInstance().getDatabaseDir(), paramString);
      SQLiteDatabase localSQLiteDatabase2 = SQLiteDatabase.openOrCreateDatabase(localFile, null);
      this.db = localSQLiteDatabase2;
    }
    createInitialTables();
  }

  public static String[] convertBindArgs(Object[] paramArrayOfObject)
  {
    if (paramArrayOfObject == null)
      return null;
    String[] arrayOfString = new String[paramArrayOfObject.length];
    for (int i = 0; i < paramArrayOfObject.length; i++)
    {
      Object localObject = paramArrayOfObject[i];
      // Null arguments are sent as empty strings, so a query cannot match SQL NULL through a bound
      // argument.
      if (localObject == null)
      {
        ButtonDialog.Builder.dw("null binding is not supported on Android, %s", StringUtils.toString(paramArrayOfObject));
        arrayOfString[i] = "";
      }
      else
      {
        arrayOfString[i] = localObject.toString();
      }
    }
    return arrayOfString;
  }

  public static DatabaseWrapper openFileDatabase(String paramString)
  {
    DatabaseWrapper localDatabaseWrapper = new DatabaseWrapper(paramString);
    return localDatabaseWrapper;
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

  public synchronized int countForTable(String paramString)
  {
    if (this.db == null)
      return -1;
    int i = -1;
    try
    {
      // The table name is concatenated into the SQL, so it must be a plain identifier. This
      // returns -1 on failure or when there is no database.
      i = (int)this.db.compileStatement("select count(1) from " + paramString).simpleQueryForLong();
    }
    catch (SQLException localSQLException)
    {
      ButtonDialog.Builder.e(localSQLException, "failed to execute countForTable %s", paramString);
    }
    return i;
  }

  protected void createInitialTables()
  {
    createTable("create table if not exists kv (key text, value text, utime integer, life integer, primary key(key))");
  }

  public synchronized boolean createTable(String paramString)
  {
    if (this.db == null)
      return false;
    try
    {
      this.db.execSQL(paramString);
      return true;
    }
    catch (SQLException localSQLException)
    {
      ButtonDialog.Builder.e(localSQLException, "Failed to create table with sql %s", paramString);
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

  public int kvInt(String paramString, int paramInt)
  {
    return StringUtils.intValue(newKV(paramString), paramInt);
  }

  public void kvSave(String paramString1, String paramString2)
  {
    long l = System.currentTimeMillis() / 1000L;
    kvSave(paramString1, paramString2, l, -1);
  }

  public void kvSave(String paramString1, String paramString2, int paramInt)
  {
    long l = System.currentTimeMillis() / 1000L;
    kvSave(paramString1, paramString2, l, paramInt);
  }

  // A life of -1 keeps the entry forever.
  public synchronized void kvSave(String paramString1, String paramString2, long paramLong, int paramInt)
  {
    if (this.db == null)
    {
      ButtonDialog.Builder.dw("kvSave, db is null");
      return;
    }
    try
    {
      SQLiteDatabase localSQLiteDatabase = this.db;
      Object[] arrayOfObject = new Object[4];
      arrayOfObject[0] = paramString1;
      arrayOfObject[1] = paramString2;
      Long localLong = Long.valueOf(paramLong);
      arrayOfObject[2] = localLong;
      Integer localInteger = Integer.valueOf(paramInt);
      arrayOfObject[3] = localInteger;
      localSQLiteDatabase.execSQL("REPLACE INTO kv (key, value, utime, life) VALUES (?, ?, ?, ?)", arrayOfObject);
    }
    catch (Exception localException)
    {
      ButtonDialog.Builder.w("Failed to kvSave (%s, %s), %d, %d", paramString1, paramString2, Long.valueOf(paramLong), Integer.valueOf(paramInt));
    }
  }

  public void kvSaveInt(String paramString, int paramInt1, int paramInt2)
  {
    String str = String.valueOf(paramInt1);
    long l = System.currentTimeMillis() / 1000L;
    kvSave(paramString, str, l, paramInt2);
  }

  // Returns the stored value unless its life has run out.
  public synchronized String newKV(String paramString)
  {
    if (paramString == null)
      return null;
    if (this.db == null)
      return null;
    Cursor localCursor = null;
    try
    {
      SQLiteDatabase localSQLiteDatabase = this.db;
      // The current time is formatted straight into the SQL, so only the key is bound.
      String str1 = StringUtils.format("SELECT value FROM kv WHERE key=? AND ( life = -1 OR (utime +life) > %d)", new Object[] { Long.valueOf(System.currentTimeMillis() / 1000L) });
      String[] arrayOfString = new String[1];
      arrayOfString[0] = paramString;
      localCursor = localSQLiteDatabase.rawQuery(str1, arrayOfString);
      String str4;
      if ((localCursor != null) && (localCursor.moveToNext()))
        str4 = localCursor.getString(0);
      else
        str4 = null;
      return str4;
    }
    catch (Exception localException)
    {
      ButtonDialog.Builder.e(localException, "Failed to execute newKV %s", paramString);
      return null;
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
  }

  public synchronized Object[][] newQueryResult(String paramString, Object[] paramArrayOfObject)
  {
    if (this.db == null)
      return null;
    Cursor localCursor;
    try
    {
      SQLiteDatabase localSQLiteDatabase = this.db;
      String[] arrayOfString = convertBindArgs(paramArrayOfObject);
      localCursor = localSQLiteDatabase.rawQuery(paramString, arrayOfString);
    }
    catch (Exception localException1)
    {
      ButtonDialog.Builder.e(localException1, "Failed to rawQuery %s: %s", paramString, StringUtils.toString(paramArrayOfObject));
      localCursor = null;
    }
    if (localCursor == null)
      return null;
    Object[][] arrayOfObject = null;
    try
    {
      int i = localCursor.getColumnCount();
      Class localClass = Object.class;
      int[] arrayOfInt = new int[2];
      // The array is sized from getCount before iterating, and every value is read back as a
      // String whatever its column type.
      int j = localCursor.getCount();
      arrayOfInt[0] = j;
      arrayOfInt[1] = i;
      arrayOfObject = (Object[][])Array.newInstance(localClass, arrayOfInt);
      int k = 0;
      while (localCursor.moveToNext())
      {
        for (int m = 0; m < i; m++)
        {
          String str = localCursor.getString(m);
          arrayOfObject[k][m] = str;
        }
        k++;
      }
    }
    catch (Exception localException2)
    {
      // On a failure partway through, the partly filled array is still returned, with nulls in
      // rows not yet read.
      ButtonDialog.Builder.e(localException2, "Failed to execute newQueryResult");
    }
    finally
    {
      localCursor.close();
    }
    return arrayOfObject;
  }

  public void setDbId(String paramString)
  {
    this.dbId = paramString;
  }

  public void setScope(int paramInt)
  {
    this.scope = paramInt;
  }

  public synchronized boolean update(String paramString, Object... paramArrayOfObject)
  {
    if (this.db == null)
      return false;
    Object[] arrayOfObject1 = paramArrayOfObject;
    // A null varargs array becomes an empty one, so SQL with no placeholders can still be
    // executed.
    if (arrayOfObject1 == null)
      arrayOfObject1 = new Object[0];
    try
    {
      this.db.execSQL(paramString, arrayOfObject1);
      return true;
    }
    catch (SQLException localSQLException)
    {
      ButtonDialog.Builder.e(localSQLException, "failed to update %s, args %s", paramString, StringUtils.toString(arrayOfObject1));
    }
    return false;
  }
}
