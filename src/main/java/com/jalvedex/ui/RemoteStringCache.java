package com.jalvedex.ui;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Caches strings fetched by integer id, asking the server at most once per id while a request is
 * outstanding.
 */
public final class RemoteStringCache
  implements DataObservable
{
  private FileUtils monitors;
  private HashMap cache;
  private HashSet pending;

  public RemoteStringCache()
  {
    FileUtils localFileUtils = new FileUtils(this);
    this.monitors = localFileUtils;
    HashMap localHashMap = new HashMap(20);
    this.cache = localHashMap;
    HashSet localHashSet = new HashSet(10);
    this.pending = localHashSet;
  }

  // Requests the string when it is not cached yet.
  public final boolean contains(int paramInt)
  {
    boolean bool;
    if (this.cache.containsKey(Integer.valueOf(paramInt)))
    {
      bool = true;
    }
    else
    {
      get(paramInt);
      bool = false;
    }
    return bool;
  }

  @Override
  public final void fireDataStateChanged()
  {
    this.monitors.fireDataStateChanged();
  }

  public final String get(int paramInt)
  {
    // Returns null both on a fresh request and while a request for the same id is still pending.
    if ((!this.cache.containsKey(Integer.valueOf(paramInt))) && (!this.pending.contains(Integer.valueOf(paramInt))))
    {
      ConnectionManager.getInstance().send(602, paramInt);
      this.pending.add(Integer.valueOf(paramInt));
      return null;
    }
    // An id that was stored with a null value also returns null here.
    return (String)this.cache.get(Integer.valueOf(paramInt));
  }

  public final void put(int paramInt, String paramString)
  {
    this.cache.put(Integer.valueOf(paramInt), paramString);
    // Clearing the pending mark lets the id be requested again later if the cache entry is ever
    // dropped.
    this.pending.remove(Integer.valueOf(paramInt));
  }

  @Override
  public final void registerMonitor(DataStateListener paramDataStateListener)
  {
    this.monitors.registerMonitor(paramDataStateListener);
  }

  @Override
  public final void unregisterMonitor(DataStateListener paramDataStateListener)
  {
    this.monitors.unregisterMonitor(paramDataStateListener);
  }
}
