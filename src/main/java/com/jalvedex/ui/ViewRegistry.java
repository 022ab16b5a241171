/*
 * Two-level registry mapping an integer control type to a map from uiid key to control object.
 * Single entries are added, found and removed by type and key, while the bulk methods walk types 1
 * through 12 and detach each object from its parent view. Keys containing "__p" count as
 * persistent and survive the non-persistent removals. dispose also disposes or dismisses each
 * object and empties every type's map. None of the methods are synchronized.
 */
package com.jalvedex.ui;

import android.content.DialogInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public final class ViewRegistry implements Disposable {
  /**
   * Keys are boxed Integer control types and values are HashMaps from String key to the control
   * object.
   */
  private HashMap viewsByType = new HashMap();

  /**
   * The first registration for a type and key wins; a duplicate only logs a warning, so replacing
   * an entry needs removeView first.
   */
  public final void addView(int controlType, String uiidKey, Object controlInstance) {
    HashMap viewMap = (HashMap)viewsByType.get(controlType);
    if (viewMap == null) {
      viewMap = new HashMap();
      viewsByType.put(controlType, viewMap);
    }
    if (viewMap.containsKey(uiidKey)) {
      ButtonDialog.Builder.debugWarn("UI existed, type %d, uiid %s, ui %s", controlType, uiidKey, controlInstance);
    } else {
      viewMap.put(uiidKey, controlInstance);
    }
  }

  @Override
  public final void dispose() {
    // Only types 1 through 12 are visited, so entries under any other type are not disposed or
    // cleared.
    for (int i = 1; i < 13; ++i) {
      HashMap viewMap = (HashMap)viewsByType.get(i);
      if (viewMap != null) {
        Iterator iterator = viewMap.entrySet().iterator();
        while (iterator.hasNext()) {
          Entry entry = (Entry)iterator.next();
          // Each entry has its own catch, so one failing object does not stop cleanup of the rest.
          try {
            UiHelper.removeFromSuperView(entry.getValue());
            if (entry.getValue() instanceof Disposable) {
              ((Disposable)entry.getValue()).dispose();
            }
            if (entry.getValue() instanceof DialogInterface) {
              ((DialogInterface)entry.getValue()).dismiss();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Each inner map is emptied but stays in viewsByType, so later addView calls reuse it.
        viewMap.clear();
      }
    }
  }

  public final Object findView(int controlType, String controlKey) {
    HashMap viewMap = (HashMap)viewsByType.get(controlType);
    return viewMap != null ? viewMap.get(controlKey) : null;
  }

  /**
   * Objects are only detached from their parents and stay registered, so findView still returns
   * them.
   */
  public final void removeAllFromSuperview() {
    for (int i = 1; i < 13; ++i) {
      HashMap viewMap = (HashMap)viewsByType.get(i);
      if (viewMap != null) {
        Iterator iterator = viewMap.entrySet().iterator();
        while (iterator.hasNext()) {
          Entry entry = (Entry)iterator.next();
          UiHelper.removeFromSuperView(entry.getValue());
        }
      }
    }
  }

  public final void removeNonPersistFromSuperview() {
    for (int i = 1; i < 13; ++i) {
      HashMap viewMap = (HashMap)viewsByType.get(i);
      if (viewMap != null) {
        Iterator iterator = viewMap.entrySet().iterator();
        while (iterator.hasNext()) {
          Entry entry = (Entry)iterator.next();
          // A key containing "__p" marks a persistent control that stays attached.
          if (!((String)entry.getKey()).contains("__p")) {
            UiHelper.removeFromSuperView(entry.getValue());
          }
        }
      }
    }
  }

  public final void removeNonPersistentFromSuperviewInSet(Collection keys) {
    for (int i = 1; i < 13; ++i) {
      HashMap viewMap = (HashMap)viewsByType.get(i);
      if (viewMap != null) {
        Iterator iterator = viewMap.entrySet().iterator();
        while (iterator.hasNext()) {
          Entry entry = (Entry)iterator.next();
          String key = (String)entry.getKey();
          // Both conditions must hold: the key is in the given set and is not marked persistent
          // with "__p".
          if (keys.contains(key) && !key.contains("__p")) {
            UiHelper.removeFromSuperView(entry.getValue());
          }
        }
      }
    }
  }

  /**
   * Drops only the registry entry and does not detach the object from its parent; a missing type
   * or key is a no-op.
   */
  public final void removeView(int controlType, String key) {
    HashMap viewMap = (HashMap)viewsByType.get(controlType);
    if (viewMap != null) {
      viewMap.remove(key);
    }
  }

  /**
   * Unlike the other bulk methods, this one walks every registered type, not just 1 through 12.
   */
  public final void updateViewsVisibility(int visibility) {
    Iterator typeMapIterator = viewsByType.values().iterator();
    while (typeMapIterator.hasNext()) {
      Iterator viewIterator = ((HashMap)typeMapIterator.next()).values().iterator();
      while (viewIterator.hasNext()) {
        UiHelper.setVisibility(viewIterator.next(), visibility);
      }
    }
  }
}
