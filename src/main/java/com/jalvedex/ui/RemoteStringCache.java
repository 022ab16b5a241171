/*
 * Caches strings fetched from the server by integer id. A miss sends request 602 with the id
 * through ConnectionManager and marks the id pending, so it is requested only once. put stores the
 * string and clears the pending mark. Listener registration and notification are delegated to a
 * FileUtils object bound to this cache.
 */
package com.jalvedex.ui;

import java.util.HashMap;
import java.util.HashSet;

public final class RemoteStringCache
  implements DataObservable
{
  private FileUtils monitors;
  private HashMap cache;
  private HashSet pending;

  public RemoteStringCache()
  {
    this.monitors = new FileUtils(this);
    this.cache = new HashMap(20);
    this.pending = new HashSet(10);
  }

  // Requests the string when it is not cached yet.
  public final boolean contains(int id)
  {
    boolean cached;
    if (this.cache.containsKey(Integer.valueOf(id)))
    {
      cached = true;
    }
    else
    {
      get(id);
      cached = false;
    }
    return cached;
  }

  @Override
  public final void fireDataStateChanged()
  {
    this.monitors.fireDataStateChanged();
  }

  public final String get(int id)
  {
    if ((!this.cache.containsKey(Integer.valueOf(id))) && (!this.pending.contains(Integer.valueOf(id))))
    {
      ConnectionManager.getInstance().send(602, id);
      this.pending.add(Integer.valueOf(id));
      return null;
    }
    // A pending id returns null here without sending the request again.
    return (String)this.cache.get(Integer.valueOf(id));
  }

  public final void put(int id, String value)
  {
    this.cache.put(Integer.valueOf(id), value);
    // put does not notify listeners; call fireDataStateChanged after storing.
    this.pending.remove(Integer.valueOf(id));
  }

  @Override
  public final void registerMonitor(DataStateListener listener)
  {
    this.monitors.registerMonitor(listener);
  }

  @Override
  public final void unregisterMonitor(DataStateListener listener)
  {
    this.monitors.unregisterMonitor(listener);
  }
}
