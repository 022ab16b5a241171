package com.jalvedex.ui;

import com.jalvedex.social.PPYSocial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// custom Thread for polling commands
public final class ConnectionThread extends Thread implements Disposable, Connection.ConnectionStateListener, PPYSocial.Delegate {
    /**
     * Maps Integer command codes to the ResponseHandler that owns them, with one handler per code.
     */
    private static final HashMap commandHandlers = new HashMap(100);
    /**
     * Holds WeakReference entries to ConnectionMonitor objects, so a registered monitor can still
     * be garbage-collected.
     */
    private static final ArrayList connectionMonitors = new ArrayList(8);
    private static final int[] ignoredCommands = new int[0];
    private Connection connection;
    private String chatSessionId;
    private volatile boolean disposed = false;

    public interface ResponseHandler {
        void handleServerResponse(ArrayList arrayList);

        boolean isMainThread();
    }

    public ConnectionThread() {
        // Registers for session updates, so a session change triggers a new login over the current
        // connection.
        SocialManager.getInstance().addDelegate(this);
    }

    private void tryLogin() {
        Session ss = Session.getInstance();
        if (ss.isConnected()) {
            SocialManager sm = SocialManager.getInstance();
            // Command 600 sends the login fields in the order the server expects. It is skipped
            // when the Session is not connected, and onSessionUpdated calls it again later.
            send(600, 9, 138, WebBridge.getDeviceID(sm.getApplicationContext()), sm.getApiKey(), 0, sm.getApplicationContext().getPackageName(), 0, "en", ss.getUID(), ss.getSessionKey());
        } else {
            ButtonDialog.Builder.dw("skip trylogin");
        }
    }

    private void process_commands() {
        byte[] recv;
        // Reads at most one message per loop pass. A null from recv means nothing is waiting, so
        // the pass falls through to the sleep.
        if (!this.disposed && this.connection != null && (recv = this.connection.recv()) != null) {
            Object obj = FileUtils.loads(recv);
            // An undecodable payload is logged with its byte length and dropped, so one bad frame
            // does not stop the loop.
            if (obj == null) {
                ButtonDialog.Builder.e("null response? %d", Integer.valueOf(recv.length));
            } else {
                handleCommand((ArrayList) obj);
            }
        }
    }

    private void handleCommand(final ArrayList data) {
        // Element 0 of every message is the Integer command code, and it doubles as the key into
        // commandHandlers.
        Integer cmdObj = (Integer) data.get(0);
        final int command = cmdObj.intValue();
        ButtonDialog.Builder.dw("handleCommand: %s", data);
        ResponseHandler handler = null;
        // Handlers can be registered or removed from other threads, so the lookup takes the same
        // lock as registerCmds and unregisterCmd.
        synchronized (commandHandlers) {
            handler = (ResponseHandler) commandHandlers.get(cmdObj);
        }
        if (handler != null) {
            final ResponseHandler handler2 = handler;
            // A registered handler takes over the command completely, and the built-in switch
            // below is skipped. Handlers that ask for the main thread are posted there; the rest
            // run on this polling thread.
            if (handler.isMainThread()) {
                UiHelper.runInHandlerThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        handler2.handleServerResponse(data);
                    }
                });
                return;
            } else {
                handler.handleServerResponse(data);
                return;
            }
        }
        // Codes listed in ignoredCommands are dropped silently. Because the array is empty, no
        // code is dropped here.
        int idx = StringUtils.indexOf(ignoredCommands, command);
        if (idx != -1) {
            return;
        }
        // commands without a registered handler are applied to the session on the handler thread
        final ConnectionThread self = this;
        // Everything below changes Session state and fires listeners, so it runs on the handler
        // thread rather than the polling thread.
        UiHelper.runInHandlerThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                Session session = Session.getInstance();
                switch (command) {
                    case 1:
                        for (int i = 1; i < data.size(); i++) {
                        }
                        return;
                    case 2:
                        return;
                    case 3:
                        // Only a numeric uid at index 1 adds a chat message. The friends list is
                        // re-sorted and listeners are notified either way.
                        if (data.get(1) instanceof Number) {
                            UserItem user2 = session.friends.findByUID(StringUtils.intValue(data.get(1)));
                            if (user2 != null) {
                                session.chats.add(user2);
                                user2.addChatMessage((String) data.get(2), user2, StringUtils.sgetInt(data, 3, 0));
                                user2.fireDataStateChanged();
                            }
                        }
                        session.friends.resort();
                        session.fireDataStateChanged();
                        return;
                    case 11:
                        // A -1 at index 1 marks a message sent by this user. Index 2 holds the
                        // friend's uid and index 3 the text.
                        if (StringUtils.intValue(data.get(1)) == -1) {
                            UserItem user3 = session.friends.findByUID(StringUtils.intValue(data.get(2)));
                            if (user3 != null) {
                                user3.addSelfMessage((String) data.get(3));
                                user3.fireDataStateChanged();
                                return;
                            }
                            return;
                        }
                        return;
                    case 13:
                        // Indices 1 onward are uids of friends who came online. Unknown uids are
                        // skipped, and the list is re-sorted once at the end.
                        for (int i2 = 1; i2 < data.size(); i2++) {
                            UserItem user4 = session.friends.findByUID(StringUtils.intValue(data.get(i2)));
                            if (user4 != null) {
                                user4.updateOnline(true);
                                user4.fireDataStateChanged();
                            }
                        }
                        session.friends.resort();
                        session.fireDataStateChanged();
                        return;
                    case 14:
                        for (int i3 = 1; i3 < data.size(); i3++) {
                            UserItem user5 = session.friends.findByUID(StringUtils.intValue(data.get(i3)));
                            if (user5 != null) {
                                user5.updateOnline(false);
                                user5.fireDataStateChanged();
                            }
                        }
                        session.friends.resort();
                        session.fireDataStateChanged();
                        return;
                    case 15:
                        session.friends.updateMiniblog(StringUtils.intValue(data.get(1)), (String) data.get(3), 0);
                        session.fireDataStateChanged();
                        return;
                    case 16:
                        ArrayList mibis = (ArrayList) data.get(1);
                        // Entries come in groups of four per friend: uid, an unused field, text,
                        // and a number. For example, [7, x, "hi", 3, 9, y, "yo", 0] updates uids 7
                        // and 9.
                        for (int i4 = 0; i4 < mibis.size(); i4 += 4) {
                            session.friends.updateMiniblog(StringUtils.intValue(mibis.get(i4)), (String) mibis.get(i4 + 2), StringUtils.intValue(mibis.get(i4 + 3)));
                        }
                        session.fireDataStateChanged();
                        return;
                    case 25:
                        ChatRoom room = session.chatStatus.findByRoomID(StringUtils.sgetInt(data, 1));
                        if (room != null) {
                            ArrayList array = (ArrayList) StringUtils.sget(data, 2);
                            String action = (String) StringUtils.sget(array, 0);
                            int user_id = StringUtils.sgetInt(array, 1);
                            String username = (String) StringUtils.sget(array, 3);
                            // Only the "login" and "logout" actions change the member list. Any
                            // other action is logged, but the room still notifies its listeners.
                            if ("login".equals(action)) {
                                UserListItem uListItem = new UserListItem();
                                uListItem.userId = user_id;
                                uListItem.count = StringUtils.sgetInt(array, 4);
                                uListItem.titleText = username;
                                uListItem.grayScaled = session.friends.isFriend(user_id);
                                StringUtils.sgetInt(array, 5);
                                room.addUser(uListItem);
                                room.addSystemMessage(StringUtils.format(ResourceHelper.string("base_enter"), username));
                            } else if ("logout".equals(action)) {
                                room.removeUser(user_id);
                                room.addSystemMessage(StringUtils.format("%s left", username));
                            } else {
                                ButtonDialog.Builder.dw("unknown chatroom action: %s", action);
                            }
                            room.fireDataStateChanged();
                        }
                        session.fireDataStateChanged();
                        return;
                    case 26:
                        int roomID = StringUtils.sgetInt(data, 1);
                        int userId2 = StringUtils.sgetInt(data, 2);
                        ChatRoom room2 = session.chatStatus.findByRoomID(roomID);
                        if (room2 != null) {
                            // A negative user id means the text at index 3 is a system message,
                            // not a chat line.
                            if (userId2 < 0) {
                                room2.addSystemMessage((String) StringUtils.sget(data, 3));
                            } else {
                                UserListItem uListItem2 = room2.findUser(userId2);
                                // A sender who is not in the room's list gets a temporary item for
                                // this message only. It is not added to the room.
                                if (uListItem2 == null) {
                                    uListItem2 = new UserListItem();
                                    uListItem2.userId = userId2;
                                    uListItem2.titleText = (String) StringUtils.sget(data, 3);
                                }
                                room2.addChatMessage((String) StringUtils.sget(data, 4), uListItem2, StringUtils.sgetInt(data, 5, 0));
                            }
                            room2.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 27:
                        ChatRoom room3 = session.chatStatus.findByRoomID(StringUtils.sgetInt(data, 1));
                        if (room3 != null) {
                            // This is the full member list, so the old list is cleared before the
                            // entries are added. The room's state is then set to 1.
                            room3.users.clear();
                            room3.state = 1;
                            ArrayList users = (ArrayList) StringUtils.sget(data, 2);
                            for (int i5 = 0; i5 < users.size(); i5++) {
                                ArrayList array2 = (ArrayList) users.get(i5);
                                UserListItem user7 = new UserListItem();
                                user7.userId = StringUtils.sgetInt(array2, 0);
                                user7.count = StringUtils.sgetInt(array2, 4);
                                user7.grayScaled = session.friends.isFriend(user7.userId);
                                user7.titleText = (String) StringUtils.sget(array2, 2);
                                StringUtils.sgetInt(array2, 5);
                                room3.addUser(user7);
                            }
                            room3.addSystemMessage("You've joined " + room3.name);
                            room3.fireDataStateChanged();
                        }
                        session.fireDataStateChanged();
                        return;
                    case 28:
                        // Indices 1 onward are uids, and every known uid gets state 2. Commands 29
                        // and 72 do the same with states 1 and 3.
                        for (int i6 = 1; i6 < data.size(); i6++) {
                            UserItem user8 = session.friends.findByUID(StringUtils.intValue(data.get(i6)));
                            if (user8 != null) {
                                user8.state = 2;
                            }
                        }
                        session.fireDataStateChanged();
                        return;
                    case 29:
                        for (int i7 = 1; i7 < data.size(); i7++) {
                            UserItem user9 = session.friends.findByUID(StringUtils.intValue(data.get(i7)));
                            if (user9 != null) {
                                user9.state = 1;
                            }
                        }
                        session.fireDataStateChanged();
                        return;
                    case 34:
                        ChatRoom room4 = session.chatStatus.findByRoomID(StringUtils.sgetInt(data, 1));
                        if (room4 != null) {
                            room4.logout();
                            room4.addSystemMessage((String) StringUtils.sget(data, 3));
                            session.chats.remove(room4);
                            room4.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 37:
                        int groupID = StringUtils.sgetInt(data, 1);
                        int idx2 = StringUtils.sgetInt(data, 2);
                        String msg2 = (String) StringUtils.sget(data, 3);
                        ArrayList senderInfo = (ArrayList) StringUtils.sget(data, 4);
                        TitledItem room5 = session.groups.findBySID(groupID);
                        // A message for an unknown group creates the group locally only when its
                        // index is among the pending requests. Otherwise command 62 is sent with
                        // the group id, and this message is not shown.
                        if (room5 == null) {
                            if (session.pendingRequests.contains(Integer.valueOf(idx2))) {
                                room5 = new TitledItem();
                                room5.position = groupID;
                                room5.index = idx2;
                                room5.titleText = msg2;
                                session.chats.add(room5);
                                session.groups.add(room5);
                                session.fireDataStateChanged();
                            } else {
                                ConnectionManager.getInstance().send(62, Integer.valueOf(groupID));
                            }
                        }
                        if (room5 != null) {
                            // A -1 in the sender info marks an ordinary chat message. Any other
                            // value makes the text a system message.
                            if (StringUtils.sgetInt(senderInfo, 0) == -1) {
                                room5.addChatMessage((String) StringUtils.sget(senderInfo, 1), room5, StringUtils.sgetInt(data, 5));
                            } else {
                                room5.addSystemMessage((String) StringUtils.sget(senderInfo, 1));
                            }
                            room5.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 56:
                        ArrayList user_array = (ArrayList) StringUtils.sget(data, 1);
                        int room_id = StringUtils.sgetInt(user_array, 0);
                        String name = (String) StringUtils.sget(user_array, 1);
                        int uid = StringUtils.sgetInt(user_array, 2);
                        int success = StringUtils.sgetInt(data, 3);
                        ChatRoom room6 = session.chatStatus.findByRoomID(room_id);
                        if (room6 != null) {
                            // A positive result at index 3 means the kick succeeded, and only then
                            // is the user removed from the room.
                            if (success > 0) {
                                room6.removeUser(uid);
                                room6.addSystemMessage(String.valueOf(name) + ResourceHelper.string("base_kickout"));
                            } else {
                                room6.addSystemMessage("Failde to kick out " + name);
                            }
                            room6.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 58:
                        UserItem user10 = session.friends.findByUID(StringUtils.intValue(data.get(1)));
                        if (user10 != null) {
                            user10.addSystemMessage((String) data.get(2));
                            user10.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 59:
                        int rid = StringUtils.sgetInt(data, 1);
                        ChatRoom room7 = session.chatStatus.findByRoomID(rid);
                        if (room7 != null) {
                            room7.logout();
                            room7.addSystemMessage(ResourceHelper.string("base_meout"));
                            room7.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 72:
                        for (int i8 = 1; i8 < data.size(); i8++) {
                            UserItem user11 = session.friends.findByUID(StringUtils.intValue(data.get(i8)));
                            if (user11 != null) {
                                user11.state = 3;
                            }
                        }
                        session.fireDataStateChanged();
                        return;
                    case 80:
                        ArrayList mibisExt = (ArrayList) data.get(1);
                        // Entries come in groups of three: uid, text, number. For example, [4,
                        // "a", 1] updates uid 4.
                        for (int i9 = 0; i9 < mibisExt.size(); i9 += 3) {
                            session.friends.updateMiniblog(StringUtils.intValue(mibisExt.get(i9)), (String) mibisExt.get(i9 + 1), StringUtils.intValue(mibisExt.get(i9 + 2)));
                        }
                        session.fireDataStateChanged();
                        return;
                    case 90:
                        // This is the complete room list, so existing rooms are cleared first. Any
                        // room object held elsewhere no longer appears in chatStatus.
                        session.chatStatus.clear();
                        ArrayList rooms = (ArrayList) data.get(1);
                        for (int i10 = 0; i10 < rooms.size(); i10++) {
                            ArrayList arr = (ArrayList) StringUtils.sget(rooms, i10);
                            ChatRoom room8 = new ChatRoom();
                            room8.roomId = StringUtils.sgetInt(arr, 0);
                            room8.name = (String) StringUtils.sget(arr, 1);
                            room8.userCount = StringUtils.sgetInt(arr, 2);
                            room8.maxUsers = StringUtils.sgetInt(arr, 3);
                            StringUtils.sgetInt(arr, 4);
                            room8.joined = StringUtils.sgetInt(arr, 5) > 0;
                            room8.iconName = (String) StringUtils.sget(arr, 6);
                            session.chatStatus.add(room8);
                        }
                        session.fireDataStateChanged();
                        return;
                    case 91:
                        // Odd indices hold room ids and the next index holds that room's user
                        // count. For example, [91, 5, 12, 7, 3] sets room 5 to 12 users and room 7
                        // to 3. This case does not fire Session listeners.
                        for (int i11 = 0; i11 < data.size(); i11++) {
                            if (i11 % 2 == 1) {
                                ChatRoom chat_room = session.chatStatus.findByRoomID(StringUtils.sgetInt(data, i11));
                                if (chat_room != null) {
                                    chat_room.userCount = StringUtils.sgetInt(data, i11 + 1);
                                    chat_room.fireDataStateChanged();
                                }
                            }
                        }
                        return;
                    case 92:
                        // Uses the same layout as 91, with an icon name in place of the count.
                        for (int i12 = 1; i12 < data.size(); i12++) {
                            if (i12 % 2 == 1) {
                                int room_id2 = StringUtils.sgetInt(data, i12);
                                String icon = (String) StringUtils.sget(data, i12 + 1);
                                ChatRoom chat_room2 = session.chatStatus.findByRoomID(room_id2);
                                if (chat_room2 != null) {
                                    chat_room2.iconName = icon;
                                    chat_room2.fireDataStateChanged();
                                }
                            }
                        }
                        return;
                    case 600:
                        // This is the reply to the login sent by tryLogin, and it carries the chat
                        // session id.
                        self.setChatSessionID((String) data.get(1));
                        return;
                    case 602:
                        session.invites.put(StringUtils.sgetInt(data, 1), (String) StringUtils.sget(data, 2));
                        session.invites.fireDataStateChanged();
                        return;
                    default:
                        ButtonDialog.Builder.dw("unknown cmd %d, data: %s", Integer.valueOf(command), data);
                        return;
                }
            }
        });
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        // dispose only sets the flag. The loop notices it on its next pass, and the connection is
        // closed below on this thread.
        while (!this.disposed) {
            try {
                // Reconnect when there is no connection yet, or when it is not in state 2 and its
                // timestamp is at least 1500 ms old. The age check keeps an attempt that is still
                // under way from being replaced on every pass.
                if (this.connection == null || (this.connection.state() != 2 && System.currentTimeMillis() - this.connection.timestamp >= 1500)) {
                    if (WebBridge.isNetworkAvailable(null) && connect()) {
                        tryLogin();
                    }
                }
            } catch (Exception e) {
                ButtonDialog.Builder.dw("Failed to connect in thread: " + e);
            }
            try {
                if (this.connection != null) {
                    process_commands();
                }
            } catch (Exception e2) {
                ButtonDialog.Builder.dw(e2, "failed to process_commands");
            }
            try {
                Thread.yield();
                boolean hasConsumers = ConnectionManager.getInstance().hasConsumers();
                // Polls every 200 ms while ConnectionManager has consumers, and every 1000 ms
                // otherwise.
                StringUtils.sleep(hasConsumers ? 200L : 1000L);
            } catch (Exception e3) {
                ButtonDialog.Builder.dw("Failed to sleep: " + e3);
            }
        }
        // The connection is closed only here, after the loop has ended, so closing never races
        // with recv or send in the loop.
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    @Override
    public final void dispose() {
        this.disposed = true;
    }

    // tries up to three times to reach the server
    private boolean connect() {
        // Each attempt creates a new connecter, which replaces this.connection. After three
        // failures the last failed connection stays assigned and false is returned.
        for (int i = 0; i < 3; i++) {
            // Passing this makes this thread receive the onConnectionStateUpdated callbacks.
            this.connection = Connection.getConnecter(0, this);
            this.connection.connect(SocialConfig.DEFAULT_HOST, 1237);
            if (this.connection.state() == 2) {
                break;
            }
        }
        return this.connection.state() == 2;
    }

    public static void addConnectionDelegate(ConnectionMonitor delegate) {
        if (delegate != null) {
            synchronized (connectionMonitors) {
                StringUtils.add(connectionMonitors, delegate);
            }
        }
    }

    public static void removeConnectionDelegate(ConnectionMonitor delegate) {
        if (delegate != null) {
            synchronized (connectionMonitors) {
                StringUtils.remove(connectionMonitors, delegate);
            }
        }
    }

    /**
     * A later registration for the same code replaces the earlier handler.
     */
    public static void registerCmds(ResponseHandler handler, Integer... cmds) {
        synchronized (commandHandlers) {
            for (int i = 0; i < cmds.length; i++) {
                Integer command = cmds[i];
                commandHandlers.put(command, handler);
            }
        }
    }

    public static void unregisterCmd(ResponseHandler handler, Integer... cmds) {
        synchronized (commandHandlers) {
            for (int i = 0; i < cmds.length; i++) {
                Integer command = cmds[i];
                // A code is removed only if it still maps to this handler, so a handler registered
                // later by someone else is kept.
                if (commandHandlers.get(command) == handler) {
                    commandHandlers.remove(command);
                }
            }
        }
    }

    /**
     * Wraps the arguments as [command, args...]. It returns false only when there is no connection
     * object, and it does not check the connection's state.
     */
    public final boolean send(int command, Object... data) {
        if (this.connection == null) {
            return false;
        }
        ArrayList ndata = new ArrayList(data.length + 1);
        ndata.add(Integer.valueOf(command));
        for (int i = 0; i < data.length; i++) {
            ndata.add(data[i]);
        }
        this.connection.send(ndata);
        return true;
    }

    @Override
    public final void onConnectionStateUpdated(int oldState, int newState) {
        ButtonDialog.Builder.dw("onConnectionStateUpdated %d, %d", Integer.valueOf(oldState), Integer.valueOf(newState));
        final boolean mainThread = UiHelper.isMainThread();
        // Repeated notices of the same state are ignored. State 0 is reported as lost, 1 as
        // connecting, and 2 as established.
        if (oldState != newState) {
            if (newState == 0) {
                synchronized (connectionMonitors) {
                    for (int i = 0; i < connectionMonitors.size(); i++) {
                        WeakReference ref = (WeakReference) connectionMonitors.get(i);
                        final ConnectionMonitor monitor = (ConnectionMonitor) ref.get();
                        // Each monitor is called in its own try block, so one that throws does not
                        // stop the others from being notified.
                        try {
                            if (monitor != null) {
                                // The callback runs directly when the caller is already on the
                                // main thread or the monitor does not need it. Otherwise it is
                                // posted.
                                if (mainThread || !monitor.isRunInMainThread()) {
                                    monitor.onConnectionLost();
                                } else {
                                    UiHelper.runInHandlerThread(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public final void run() {
                                            monitor.onConnectionLost();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            ButtonDialog.Builder.dw("failed to execute callback of onConnectionLost: %s", e);
                        }
                    }
                }
                return;
            } else if (newState == 2) {
                synchronized (connectionMonitors) {
                    for (int i2 = 0; i2 < connectionMonitors.size(); i2++) {
                        WeakReference ref2 = (WeakReference) connectionMonitors.get(i2);
                        final ConnectionMonitor monitor2 = (ConnectionMonitor) ref2.get();
                        try {
                            if (monitor2 != null) {
                                if (mainThread || !monitor2.isRunInMainThread()) {
                                    monitor2.onConnectionEstablished();
                                } else {
                                    UiHelper.runInHandlerThread(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public final void run() {
                                            monitor2.onConnectionEstablished();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                }
                return;
            } else if (newState == 1) {
                synchronized (connectionMonitors) {
                    for (int i3 = 0; i3 < connectionMonitors.size(); i3++) {
                        WeakReference ref3 = (WeakReference) connectionMonitors.get(i3);
                        final ConnectionMonitor monitor3 = (ConnectionMonitor) ref3.get();
                        try {
                            if (monitor3 != null) {
                                if (mainThread || !monitor3.isRunInMainThread()) {
                                    monitor3.onConnecting();
                                } else {
                                    UiHelper.runInHandlerThread(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public final void run() {
                                            monitor3.onConnecting();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                }
                return;
            } else {
                return;
            }
        }
        return;
    }

    public final void setChatSessionID(String newID) {
        final String oldID = this.chatSessionId;
        this.chatSessionId = newID;
        synchronized (connectionMonitors) {
            Iterator iterator = connectionMonitors.iterator();
            while (iterator.hasNext()) {
                final ConnectionMonitor monitor = (ConnectionMonitor) ((WeakReference) iterator.next()).get();
                // Monitors whose weak reference has been cleared are pruned only here. The state
                // notifications above just skip them.
                if (monitor == null) {
                    iterator.remove();
                } else if (monitor.isRunInMainThread()) {
                    final ConnectionThread self = this;
                    UiHelper.runInHandlerThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            // This reads the field when the posted task runs, so it may show an id
                            // newer than newID. The direct call below passes newID itself.
                            monitor.onChatSessionIDUpdated(oldID, self.chatSessionId);
                        }
                    });
                } else {
                    monitor.onChatSessionIDUpdated(oldID, newID);
                }
            }
        }
    }

    @Override // com.jalvedex.social.PPYSocial.Delegate
    public final void onSessionUpdated() {
        tryLogin();
    }

    @Override // com.jalvedex.social.PPYSocial.Delegate
    public final void onScoreUpdated() {
    }
}
