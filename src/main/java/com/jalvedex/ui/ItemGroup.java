/*
 * Named, serializable group of chat contacts that keeps each contact at most once. It relays
 * data-change notices to its members and builds a header label that shows the member count. The
 * icon is transient, so it is lost when the group is serialized and must be set again afterwards.
 */
package com.jalvedex.ui;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemGroup implements Serializable {
    protected ArrayList items;
    private transient Drawable icon;
    private String name;
    private boolean reserveHeader;

    public ItemGroup() {
        this.items = new ArrayList();
        this.name = "";
        this.reserveHeader = true;
    }

    /**
     * Duplicates are found with equals-based contains, so adding a contact that is already present
     * leaves the list unchanged and returns false.
     */
    public boolean add(ChatContact item) {
        boolean added = false;
        if (!items.contains(item)) {
            items.add(item);
            added = true;
        }
        return added;
    }

    public void clear() {
        items.clear();
    }

    public boolean contains(ChatContact item) {
        return items.contains(item);
    }

    /**
     * A failure in one contact is logged and the loop carries on, so later contacts are still
     * notified.
     */
    public void fireDataStateChanged() {
        int i = 0;
        while (i < items.size()) {
            ChatContact item = (ChatContact)items.get(i);
            try {
                item.fireDataStateChanged();
            } catch (Exception e) {
                ButtonDialog.Builder.debugWarn("Failed to relay state changed: " + e);
            }
            i++;
        }
    }

    public ChatContact get(int index) {
        return (ChatContact) items.get(index);
    }

    public Drawable getIcon() {
        return this.icon;
    }

    /**
     * Combines the name with the current size, so a group named Friends holding three contacts
     * gives a label like Friends (3).
     */
    public String getLabel() {
        return StringUtils.format("%s (%d)", name, items.size());
    }

    public String getName() {
        return this.name;
    }

    /**
     * An empty group still shows its header unless reserveHeader has been turned off, and the
     * constructor turns it on.
     */
    public boolean headerVisible() {
        return items.size() > 0 || reserveHeader;
    }

    public int indexOf(ChatContact item) {
        return items.indexOf(item);
    }

    public boolean isReserveHeader() {
        return reserveHeader;
    }

    public ChatContact remove(int index) {
        return (ChatContact) items.remove(index);
    }

    public boolean remove(ChatContact item) {
        return items.remove(item);
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReserveHeader(boolean reserveHeader) {
        this.reserveHeader = reserveHeader;
    }

    public int size() {
        return items.size();
    }

    /**
     * Returns a shallow copy, so callers can add to or remove from the result without changing the
     * group.
     */
    public ArrayList toList() {
        return new ArrayList(items);
    }
}
