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

    public BitmapCache(int paramInt)
    {
        this.bitmaps = new HashMap(paramInt);
        this.rects = new HashMap(paramInt);
    }

    public final Bitmap get(String paramString)
    {
        return get(paramString, null);
    }

    /**
     * Returns null for a missing, collected or recycled bitmap and drops that stale entry with its
     * rect; paramRect is only overwritten when a bitmap is returned and a rect exists.
     */
    public final Bitmap get(String paramString, Rect paramRect)
    {
        SoftReference localSoftReference = (SoftReference)this.bitmaps.get(paramString);
        Bitmap localBitmap = null;
        if (localSoftReference != null)
        {
            localBitmap = (Bitmap)localSoftReference.get();
            if (localBitmap == null || localBitmap.isRecycled())
            {
                this.bitmaps.remove(paramString);
                this.rects.remove(paramString);
                localBitmap = null;
            }
        }
        if ((localBitmap != null) && (paramRect != null))
        {
            Rect localRect = (Rect)this.rects.get(paramString);
            if (localRect != null)
                paramRect.set(localRect);
        }
        return localBitmap;
    }

    public final void put(String paramString, Bitmap paramBitmap)
    {
        put(paramString, paramBitmap, null);
    }

    public final void put(String paramString, Bitmap paramBitmap, Rect paramRect)
    {
        if ((paramString != null) && (paramBitmap != null))
        {
            // A null key or bitmap is ignored silently. Putting without a rect clears any earlier
            // rect so it cannot pair with the new bitmap.
            this.bitmaps.put(paramString, new SoftReference(paramBitmap));
            if (paramRect != null)
                this.rects.put(paramString, paramRect);
            else
                this.rects.remove(paramString);
        }
    }

    /** Drops entries whose bitmap was collected or recycled. */
    public final void refresh()
    {
        Iterator localIterator = this.bitmaps.entrySet().iterator();
        while (localIterator.hasNext())
        {
            Map.Entry localEntry = (Map.Entry)localIterator.next();
            Bitmap localBitmap = null;
            if (localEntry.getValue() != null)
                localBitmap = (Bitmap)((SoftReference)localEntry.getValue()).get();
            if (localBitmap != null && !localBitmap.isRecycled())
                continue;

            this.rects.remove(localEntry.getKey());
            // Removed through the iterator to avoid ConcurrentModificationException while walking
            // the map.
            localIterator.remove();
        }
    }

    public final int size()
    {
        // Pruning first makes the count exclude cleared or recycled bitmaps, so this call is O(n).
        refresh();
        return this.bitmaps.size();
    }
}
