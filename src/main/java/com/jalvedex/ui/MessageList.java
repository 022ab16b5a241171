/*
 * Message list capped at 100 entries; messageCount is a separate counter that only
 * removeAllMessages clears.
 */
package com.jalvedex.ui;

import java.util.ArrayList;

public final class MessageList extends ArrayList {

    public int messageCount;

    // Keeps at most 100 messages, dropping the oldest
    public final boolean add(ChatMessage object) {
        final boolean ret = super.add(object);
        if (size() > 100) {
            // Evicts the oldest message; for example, the 101st add drops index 0.
            remove(0);
        }
        return ret;
    }

    @Override
    public final boolean add(Object object) {
        return add((ChatMessage) object);
    }

    public final void removeAllMessages() {
        clear();
        messageCount = 0;
    }

}
