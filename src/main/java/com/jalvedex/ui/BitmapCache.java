package com.jalvedex.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Bitmaps held by soft references, each with an optional rect stored under the same key.
 */
public final class BitmapCache
{
    /**
     * Maps keys to SoftReference values, so the collector may clear bitmaps under memory pressure;
     * rects are strongly held and are pruned alongside.
     */
    private HashMap bitmaps;
    private HashMap rects;

    public BitmapCache()
    {
        this(10);
    }

    public BitmapCache(int capacity)
    {
        this.bitmaps = new HashMap(capacity);
        this.rects = new HashMap(capacity);
    }

    public final Bitmap get(String key)
    {
        return get(key, null);
    }

    /**
     * Returns null for a missing, collected or recycled bitmap and drops that stale entry with its
     * rect; rect is only overwritten when a bitmap is returned and a rect exists.
     */
    public final Bitmap get(String key, Rect rect)
    {
        SoftReference reference = (SoftReference)this.bitmaps.get(key);
        Bitmap bitmap = null;
        if (reference != null)
        {
            bitmap = (Bitmap)reference.get();
            if (bitmap == null || bitmap.isRecycled())
            {
                this.bitmaps.remove(key);
                this.rects.remove(key);
                bitmap = null;
            }
        }
        if ((bitmap != null) && (rect != null))
        {
            Rect storedRect = (Rect)this.rects.get(key);
            if (storedRect != null)
                rect.set(storedRect);
        }
        return bitmap;
    }

    public final void put(String key, Bitmap bitmap)
    {
        put(key, bitmap, null);
    }

    public final void put(String key, Bitmap bitmap, Rect rect)
    {
        if ((key != null) && (bitmap != null))
        {
            // A null key or bitmap is ignored silently. Putting without a rect clears any earlier
            // rect so it cannot pair with the new bitmap.
            this.bitmaps.put(key, new SoftReference(bitmap));
            if (rect != null)
                this.rects.put(key, rect);
            else
                this.rects.remove(key);
        }
    }

    /** Drops entries whose bitmap was collected or recycled. */
    public final void refresh()
    {
        Iterator iterator = this.bitmaps.entrySet().iterator();
        while (iterator.hasNext())
        {
            Map.Entry entry = (Map.Entry)iterator.next();
            Bitmap bitmap = null;
            if (entry.getValue() != null)
                bitmap = (Bitmap)((SoftReference)entry.getValue()).get();
            if (bitmap != null && !bitmap.isRecycled())
                continue;

            this.rects.remove(entry.getKey());
            // Removed through the iterator to avoid ConcurrentModificationException while walking
            // the map.
            iterator.remove();
        }
    }

    public final int size()
    {
        // Pruning first makes the count exclude cleared or recycled bitmaps, so this call is O(n).
        refresh();
        return this.bitmaps.size();
    }
}
