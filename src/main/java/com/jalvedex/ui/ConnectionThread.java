/*
 * Runs a background polling thread that keeps a socket connection to the chat server alive, logs
 * in when a session exists, and turns each received frame into either a call to a registered
 * ResponseHandler or an update of Session state. run loops until dispose is called. On each pass
 * it reconnects if needed, handles at most one frame, and then sleeps. The command-handler map and
 * the monitor list are static, so every instance shares them, and each access synchronizes on that
 * collection. Connection state changes and the chat session id from the login reply are passed to
 * ConnectionMonitor objects, on the handler thread when a monitor asks for it.
 */
package com.jalvedex.ui;

import com.jalvedex.social.PPYSocial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

// custom Thread for polling commands
public final class ConnectionThread extends Thread implements Disposable, Connection.ConnectionStateListener, PPYSocial.Delegate {
    /**
     * Maps a command number (an Integer) to the single ResponseHandler registered for it. A later
     * registerCmds call for the same number replaces the earlier handler. The map is static, so
     * every ConnectionThread shares it, and every access is synchronized on the map itself.
     */
    private static final HashMap commandHandlers = new HashMap(100);
    /**
     * Entries are read back as WeakReference objects, so a monitor that has been garbage collected
     * shows up as null. The state callbacks skip such entries, and setChatSessionID removes them.
     * The list is static and guarded by synchronizing on it.
     */
    private static final ArrayList connectionMonitors = new ArrayList(8);
    /**
     * Any command number listed here is dropped after the handler lookup fails, without touching
     * the session and without being logged as unknown.
     */
    private static final int[] ignoredCommands = new int[0];
    /**
     * Replaced by connect on each attempt, and closed and cleared only when run exits. send
     * returns false while it is null.
     */
    private Connection connection;
    /**
     * Set from the server's reply to the login command 600 through setChatSessionID.
     */
    private String chatSessionId;
    /**
     * Volatile so that a dispose call made from another thread is seen by the run loop at its next
     * check.
     */
    private volatile boolean disposed = false;

    /**
     * Callback for commands registered through registerCmds. isMainThread decides whether
     * handleServerResponse is posted to the handler thread or called directly on the polling
     * thread.
     */
    public interface ResponseHandler {
        void handleServerResponse(ArrayList data);

        boolean isMainThread();
    }

    /**
     * Registers with SocialManager so that onSessionUpdated can retry the login later. Polling
     * only begins once start is called on the thread.
     */
    public ConnectionThread() {
        SocialManager.getInstance().addDelegate(this);
    }

    /**
     * Logs in only when the Session reports it is connected. Otherwise it just logs, and a later
     * successful reconnect in run or an onSessionUpdated call tries again.
     */
    private void tryLogin() {
        Session session = Session.getInstance();
        if (session.isConnected()) {
            SocialManager manager = SocialManager.getInstance();
            // The fields of command 600 are positional, and the server reads them in this order.
            // The reply comes back as command 600 with the chat session id in slot 1. send returns
            // false without sending if no connection exists yet.
            send(600, 9, 138, WebBridge.getDeviceID(manager.getApplicationContext()), manager.getApiKey(), 0, manager.getApplicationContext().getPackageName(), 0, "en", session.getUID(), session.getSessionKey());
        } else {
            ButtonDialog.Builder.dw("skip trylogin");
        }
    }

    /**
     * Handles at most one frame per call, so each pass of run processes a single message before
     * sleeping. A null from recv means there is nothing to read.
     */
    private void processCommands() {
        byte[] frame;
        if (!this.disposed && this.connection != null && (frame = this.connection.recv()) != null) {
            // The frame decodes to a list whose first element is the Integer command number. A
            // frame that decodes to null is logged with its byte length and dropped.
            Object message = FileUtils.loads(frame);
            if (message == null) {
                ButtonDialog.Builder.e("null response? %d", Integer.valueOf(frame.length));
            } else {
                // Any exception thrown while handling, including a failed cast, propagates to run,
                // which logs it and keeps looping.
                handleCommand((ArrayList) message);
            }
        }
    }

    /**
     * Dispatch order is: registered handler first, then the ignored list, then the built-in
     * switch. A registered handler fully takes the place of the built-in case for its command.
     */
    private void handleCommand(final ArrayList data) {
        // Slot 0 must be an Integer, because it is used directly as the map key.
        Integer key = (Integer) data.get(0);
        final int command = key.intValue();
        ButtonDialog.Builder.dw("handleCommand: %s", data);
        ResponseHandler handler = null;
        // The lock is held only for the lookup, not while the handler runs.
        synchronized (commandHandlers) {
            handler = (ResponseHandler) commandHandlers.get(key);
        }
        if (handler != null) {
            final ResponseHandler handlerToRun = handler;
            // Main-thread handlers are posted and this method returns at once. Other handlers run
            // on the polling thread and delay the next recv until they finish.
            if (handler.isMainThread()) {
                UiHelper.runInHandlerThread(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        handlerToRun.handleServerResponse(data);
                    }
                });
                return;
            } else {
                handler.handleServerResponse(data);
                return;
            }
        }
        if (StringUtils.indexOf(ignoredCommands, command) != -1) {
            return;
        }
        // commands without a registered handler are applied to the session on the handler thread
        // Everything below changes Session state and fires listeners, so it runs on the handler
        // thread rather than the polling thread.
        UiHelper.runInHandlerThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                Session session = Session.getInstance();
                // Each case reads positional fields from data. Slot numbers below refer to indexes
                // in data unless another list is named.
                switch (command) {
                    case 1:
                        for (int i = 1; i < data.size(); i++) {
                        }
                        return;
                    case 2:
                        return;
                    case 3:
                        // Case 3 is a private message: slot 1 is the sender UID, slot 2 the text,
                        // and slot 3 an optional int that defaults to 0. A known sender is also
                        // added to session.chats. If slot 1 is not a Number, only the resort and
                        // the session event happen.
                        if (data.get(1) instanceof Number) {
                            UserItem sender = session.friends.findByUID(StringUtils.intValue(data.get(1)));
                            if (sender != null) {
                                session.chats.add(sender);
                                sender.addChatMessage((String) data.get(2), sender, StringUtils.sgetInt(data, 3, 0));
                                sender.fireDataStateChanged();
                            }
                        }
                        // The friend list is resorted and the session notified even when the
                        // sender is unknown.
                        session.friends.resort();
                        session.fireDataStateChanged();
                        return;
                    case 11:
                        // Case 11 acts only when slot 1 is -1. Slot 3 is then added as a self
                        // message to the friend whose UID is in slot 2. Any other value in slot 1
                        // does nothing.
                        if (StringUtils.intValue(data.get(1)) == -1) {
                            UserItem friend = session.friends.findByUID(StringUtils.intValue(data.get(2)));
                            if (friend != null) {
                                friend.addSelfMessage((String) data.get(3));
                                friend.fireDataStateChanged();
                                return;
                            }
                            return;
                        }
                        return;
                    case 13:
                        // Cases 13 and 14 mark each UID after the command as online or offline.
                        // Unknown UIDs are skipped, and the list is resorted once, after the loop.
                        for (int i = 1; i < data.size(); i++) {
                            UserItem user = session.friends.findByUID(StringUtils.intValue(data.get(i)));
                            if (user != null) {
                                user.updateOnline(true);
                                user.fireDataStateChanged();
                            }
                        }
                        session.friends.resort();
                        session.fireDataStateChanged();
                        return;
                    case 14:
                        for (int i = 1; i < data.size(); i++) {
                            UserItem user = session.friends.findByUID(StringUtils.intValue(data.get(i)));
                            if (user != null) {
                                user.updateOnline(false);
                                user.fireDataStateChanged();
                            }
                        }
                        session.friends.resort();
                        session.fireDataStateChanged();
                        return;
                    case 15:
                        // Case 15 takes the UID from slot 1 and the text from slot 3. Slot 2 is
                        // not read, and 0 is passed as the third argument.
                        session.friends.updateMiniblog(StringUtils.intValue(data.get(1)), (String) data.get(3), 0);
                        session.fireDataStateChanged();
                        return;
                    case 16:
                        // Case 16 carries a flat list in slot 1 made of groups of four: UID, an
                        // unread field, text, int. For example, [7, x, "hi", 5] updates UID 7 with
                        // "hi" and 5. The list length is expected to be a multiple of four.
                        ArrayList miniblogs = (ArrayList) data.get(1);
                        for (int i = 0; i < miniblogs.size(); i += 4) {
                            session.friends.updateMiniblog(StringUtils.intValue(miniblogs.get(i)), (String) miniblogs.get(i + 2), StringUtils.intValue(miniblogs.get(i + 3)));
                        }
                        session.fireDataStateChanged();
                        return;
                    case 25:
                        // Case 25 is a room membership event. Slot 1 is the room id, and slot 2 is
                        // an event list of action, uid, an unread field, name, count and one more
                        // int. Session listeners fire even when the room is unknown.
                        ChatRoom room = session.chatRooms.findByRoomID(StringUtils.sgetInt(data, 1));
                        if (room != null) {
                            ArrayList event = (ArrayList) StringUtils.sget(data, 2);
                            String action = (String) StringUtils.sget(event, 0);
                            int userId = StringUtils.sgetInt(event, 1);
                            String username = (String) StringUtils.sget(event, 3);
                            // "login" adds a member and a localized entry message. "logout"
                            // removes the member by uid. Any other action is only logged.
                            if ("login".equals(action)) {
                                UserListItem member = new UserListItem();
                                member.userId = userId;
                                member.count = StringUtils.sgetInt(event, 4);
                                member.titleText = username;
                                member.isFriend = session.friends.isFriend(userId);
                                StringUtils.sgetInt(event, 5);
                                room.addUser(member);
                                room.addSystemMessage(StringUtils.format(ResourceHelper.string("base_enter"), username));
                            } else if ("logout".equals(action)) {
                                room.removeUser(userId);
                                room.addSystemMessage(StringUtils.format("%s left", username));
                            } else {
                                ButtonDialog.Builder.dw("unknown chatroom action: %s", action);
                            }
                            room.fireDataStateChanged();
                        }
                        session.fireDataStateChanged();
                        return;
                    case 26:
                        // Case 26 is a room message. A negative sender id means slot 3 is system
                        // text. Otherwise the sender is looked up among the room's users, with
                        // slot 4 as the text and slot 5 as an int that defaults to 0.
                        int roomID = StringUtils.sgetInt(data, 1);
                        int senderId = StringUtils.sgetInt(data, 2);
                        ChatRoom messageRoom = session.chatRooms.findByRoomID(roomID);
                        if (messageRoom != null) {
                            if (senderId < 0) {
                                messageRoom.addSystemMessage((String) StringUtils.sget(data, 3));
                            } else {
                                UserListItem sender = messageRoom.findUser(senderId);
                                // A sender not in the room gets a temporary item built from the id
                                // and the name in slot 3. That item is used only for this message
                                // and is not added to the room.
                                if (sender == null) {
                                    sender = new UserListItem();
                                    sender.userId = senderId;
                                    sender.titleText = (String) StringUtils.sget(data, 3);
                                }
                                messageRoom.addChatMessage((String) StringUtils.sget(data, 4), sender, StringUtils.sgetInt(data, 5, 0));
                            }
                            messageRoom.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 27:
                        // Case 27 confirms a join. The room's user list is rebuilt from the
                        // entries in slot 2, each holding uid at 0, name at 2 and count at 4, and
                        // the room's state is set to 1.
                        ChatRoom joinedRoom = session.chatRooms.findByRoomID(StringUtils.sgetInt(data, 1));
                        if (joinedRoom != null) {
                            joinedRoom.users.clear();
                            joinedRoom.state = 1;
                            ArrayList members = (ArrayList) StringUtils.sget(data, 2);
                            for (int i = 0; i < members.size(); i++) {
                                ArrayList entry = (ArrayList) members.get(i);
                                UserListItem member = new UserListItem();
                                member.userId = StringUtils.sgetInt(entry, 0);
                                member.count = StringUtils.sgetInt(entry, 4);
                                member.isFriend = session.friends.isFriend(member.userId);
                                member.titleText = (String) StringUtils.sget(entry, 2);
                                StringUtils.sgetInt(entry, 5);
                                joinedRoom.addUser(member);
                            }
                            joinedRoom.addSystemMessage("You've joined " + joinedRoom.name);
                            joinedRoom.fireDataStateChanged();
                        }
                        session.fireDataStateChanged();
                        return;
                    case 28:
                        // Cases 28, 29 and 72 set the state of each listed friend to 2, 1 and 3
                        // respectively. Unlike 13 and 14, they neither resort the list nor fire
                        // per-user events; only the session event fires.
                        for (int i = 1; i < data.size(); i++) {
                            UserItem user = session.friends.findByUID(StringUtils.intValue(data.get(i)));
                            if (user != null) {
                                user.state = 2;
                            }
                        }
                        session.fireDataStateChanged();
                        return;
                    case 29:
                        for (int i = 1; i < data.size(); i++) {
                            UserItem user = session.friends.findByUID(StringUtils.intValue(data.get(i)));
                            if (user != null) {
                                user.state = 1;
                            }
                        }
                        session.fireDataStateChanged();
                        return;
                    case 34:
                        ChatRoom closedRoom = session.chatRooms.findByRoomID(StringUtils.sgetInt(data, 1));
                        if (closedRoom != null) {
                            // Case 34 closes a room: it logs out of it, shows the text from slot
                            // 3, and removes the room from session.chats while leaving it in
                            // chatRooms.
                            closedRoom.logout();
                            closedRoom.addSystemMessage((String) StringUtils.sget(data, 3));
                            session.chats.remove(closedRoom);
                            closedRoom.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 37:
                        // Case 37 is a group message. Slot 1 is the group id, slot 2 the peer UID,
                        // slot 3 the title, slot 4 a sender list of marker and text, and slot 5 an
                        // int.
                        int groupId = StringUtils.sgetInt(data, 1);
                        int peerUid = StringUtils.sgetInt(data, 2);
                        String title = (String) StringUtils.sget(data, 3);
                        ArrayList senderInfo = (ArrayList) StringUtils.sget(data, 4);
                        TitledItem group = session.groups.findBySID(groupId);
                        // A message for an unknown group creates the group locally only when its
                        // peer is allowed to chat privately. Otherwise command 62 is sent with
                        // the group id, and this message is not shown.
                        if (group == null) {
                            if (session.privateChatAllowed.contains(Integer.valueOf(peerUid))) {
                                group = new TitledItem();
                                group.position = groupId;
                                group.userId = peerUid;
                                group.titleText = title;
                                session.chats.add(group);
                                session.groups.add(group);
                                session.fireDataStateChanged();
                            } else {
                                ConnectionManager.getInstance().send(62, Integer.valueOf(groupId));
                            }
                        }
                        if (group != null) {
                            // A marker of -1 adds the text as a chat message attributed to the
                            // group itself. Any other marker adds it as system text.
                            if (StringUtils.sgetInt(senderInfo, 0) == -1) {
                                group.addChatMessage((String) StringUtils.sget(senderInfo, 1), group, StringUtils.sgetInt(data, 5));
                            } else {
                                group.addSystemMessage((String) StringUtils.sget(senderInfo, 1));
                            }
                            group.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 56:
                        // Case 56 is a kick result. Slot 1 holds room id, name and uid, and slot 3
                        // is a success flag. A value above 0 removes the user from the room.
                        ArrayList target = (ArrayList) StringUtils.sget(data, 1);
                        int targetRoomId = StringUtils.sgetInt(target, 0);
                        String name = (String) StringUtils.sget(target, 1);
                        int uid = StringUtils.sgetInt(target, 2);
                        int success = StringUtils.sgetInt(data, 3);
                        ChatRoom targetRoom = session.chatRooms.findByRoomID(targetRoomId);
                        if (targetRoom != null) {
                            if (success > 0) {
                                targetRoom.removeUser(uid);
                                targetRoom.addSystemMessage(name + ResourceHelper.string("base_kickout"));
                            } else {
                                targetRoom.addSystemMessage("Failde to kick out " + name);
                            }
                            targetRoom.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 58:
                        // Case 58 adds the text in slot 2 as a system message to the friend whose
                        // UID is in slot 1. An unknown UID is ignored.
                        UserItem friend = session.friends.findByUID(StringUtils.intValue(data.get(1)));
                        if (friend != null) {
                            friend.addSystemMessage((String) data.get(2));
                            friend.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 59:
                        // Case 59 logs this client out of the room in slot 1 and shows the
                        // localized notice.
                        int rid = StringUtils.sgetInt(data, 1);
                        ChatRoom leftRoom = session.chatRooms.findByRoomID(rid);
                        if (leftRoom != null) {
                            leftRoom.logout();
                            leftRoom.addSystemMessage(ResourceHelper.string("base_meout"));
                            leftRoom.fireDataStateChanged();
                            session.fireDataStateChanged();
                            return;
                        }
                        return;
                    case 72:
                        for (int i = 1; i < data.size(); i++) {
                            UserItem user = session.friends.findByUID(StringUtils.intValue(data.get(i)));
                            if (user != null) {
                                user.state = 3;
                            }
                        }
                        session.fireDataStateChanged();
                        return;
                    case 80:
                        // Case 80 uses groups of three (UID, text, int), whereas case 16 uses
                        // groups of four with an unread second field.
                        ArrayList miniblogList = (ArrayList) data.get(1);
                        for (int i = 0; i < miniblogList.size(); i += 3) {
                            session.friends.updateMiniblog(StringUtils.intValue(miniblogList.get(i)), (String) miniblogList.get(i + 1), StringUtils.intValue(miniblogList.get(i + 2)));
                        }
                        session.fireDataStateChanged();
                        return;
                    case 90:
                        // This is the complete room list, so existing rooms are cleared first. Any
                        // room object held elsewhere no longer appears in chatRooms.
                        session.chatRooms.clear();
                        // Each room entry holds id, name, user count, max users, an unread int, a
                        // joined flag (true when above 0) and the notice.
                        ArrayList rooms = (ArrayList) data.get(1);
                        for (int i = 0; i < rooms.size(); i++) {
                            ArrayList fields = (ArrayList) StringUtils.sget(rooms, i);
                            ChatRoom newRoom = new ChatRoom();
                            newRoom.roomId = StringUtils.sgetInt(fields, 0);
                            newRoom.name = (String) StringUtils.sget(fields, 1);
                            newRoom.userCount = StringUtils.sgetInt(fields, 2);
                            newRoom.maxUsers = StringUtils.sgetInt(fields, 3);
                            StringUtils.sgetInt(fields, 4);
                            newRoom.joined = StringUtils.sgetInt(fields, 5) > 0;
                            newRoom.notice = (String) StringUtils.sget(fields, 6);
                            session.chatRooms.add(newRoom);
                        }
                        session.fireDataStateChanged();
                        return;
                    case 91:
                        // Case 91 reads pairs of room id and user count, taking each odd index as
                        // a room id and the next slot as its count. For example, [91, 5, 12, 8, 3]
                        // sets room 5 to 12 users and room 8 to 3. Only the room listeners fire,
                        // not the session's.
                        for (int i = 0; i < data.size(); i++) {
                            if (i % 2 == 1) {
                                ChatRoom updatedRoom = session.chatRooms.findByRoomID(StringUtils.sgetInt(data, i));
                                if (updatedRoom != null) {
                                    updatedRoom.userCount = StringUtils.sgetInt(data, i + 1);
                                    updatedRoom.fireDataStateChanged();
                                }
                            }
                        }
                        return;
                    case 92:
                        // Uses the same layout as 91, with the room's notice in place of the count.
                        for (int i = 1; i < data.size(); i++) {
                            if (i % 2 == 1) {
                                int roomId = StringUtils.sgetInt(data, i);
                                String notice = (String) StringUtils.sget(data, i + 1);
                                ChatRoom updatedRoom = session.chatRooms.findByRoomID(roomId);
                                if (updatedRoom != null) {
                                    updatedRoom.notice = notice;
                                    updatedRoom.fireDataStateChanged();
                                }
                            }
                        }
                        return;
                    case 600:
                        // Case 600 is the reply to the login sent by tryLogin, and slot 1 holds
                        // the new chat session id.
                        setChatSessionID((String) data.get(1));
                        return;
                    case 602:
                        // Case 602 stores an invite keyed by the int in slot 1 with the text in
                        // slot 2, and fires only the invites' listeners.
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
        // Each pass does three steps, each in its own try, so a failure in the reconnect or in
        // processing does not skip the sleep.
        while (!this.disposed) {
            try {
                // Reconnects when there is no connection, or when the state is not 2 and at least
                // 1500 ms have passed since connection.timestamp. For example, a connection stuck
                // in state 1 whose timestamp is 1000 ms old is left alone; once it reaches 1500 ms
                // old, connect runs again.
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
                    processCommands();
                }
            } catch (Exception e) {
                ButtonDialog.Builder.dw(e, "failed to process_commands");
            }
            try {
                // Polls every 200 ms while ConnectionManager reports consumers, and every 1000 ms
                // otherwise.
                Thread.yield();
                boolean hasConsumers = ConnectionManager.getInstance().hasConsumers();
                StringUtils.sleep(hasConsumers ? 200L : 1000L);
            } catch (Exception e) {
                ButtonDialog.Builder.dw("Failed to sleep: " + e);
            }
        }
        // The connection is closed only after the loop ends, on this thread, so no other method
        // closes it.
        if (this.connection != null) {
            this.connection.close();
            this.connection = null;
        }
    }

    @Override
    public final void dispose() {
        // Only sets the flag. run notices it at its next check, so the connection can stay open
        // through the current work and one sleep of up to 1000 ms.
        this.disposed = true;
    }

    // tries up to three times to reach the server
    private boolean connect() {
        // Each attempt takes a fresh connection from getConnecter with this object as its state
        // listener, so its state changes reach onConnectionStateUpdated. The last attempt's
        // connection is kept even when it failed, and run later compares its timestamp for the
        // 1500 ms retry.
        for (int i = 0; i < 3; i++) {
            this.connection = Connection.getConnecter(0, this);
            this.connection.connect(SocialConfig.DEFAULT_HOST, 1237);
            if (this.connection.state() == 2) {
                break;
            }
        }
        return this.connection.state() == 2;
    }

    /**
     * A null delegate is ignored. Adding and removing happen under the list's lock, so they cannot
     * interleave with a notification loop.
     */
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
     * Each listed command is mapped to this handler, replacing whatever handler was mapped to it
     * before.
     */
    public static void registerCmds(ResponseHandler handler, Integer... cmds) {
        synchronized (commandHandlers) {
            for (int i = 0; i < cmds.length; i++) {
                Integer command = cmds[i];
                commandHandlers.put(command, handler);
            }
        }
    }

    /**
     * A mapping is removed only if it still points to this handler, so unregistering cannot remove
     * a handler that later took over the same command.
     */
    public static void unregisterCmd(ResponseHandler handler, Integer... cmds) {
        synchronized (commandHandlers) {
            for (int i = 0; i < cmds.length; i++) {
                Integer command = cmds[i];
                if (commandHandlers.get(command) == handler) {
                    commandHandlers.remove(command);
                }
            }
        }
    }

    /**
     * Builds the message as the command followed by the arguments; for example, send(62, 5) sends
     * [62, 5]. It returns true once the message is handed to connection.send, and false only when
     * there is no connection.
     */
    public final boolean send(int command, Object... data) {
        if (this.connection == null) {
            return false;
        }
        ArrayList message = new ArrayList(data.length + 1);
        message.add(Integer.valueOf(command));
        for (int i = 0; i < data.length; i++) {
            message.add(data[i]);
        }
        this.connection.send(message);
        return true;
    }

    @Override
    public final void onConnectionStateUpdated(int oldState, int newState) {
        ButtonDialog.Builder.dw("onConnectionStateUpdated %d, %d", Integer.valueOf(oldState), Integer.valueOf(newState));
        // Checked once before the loops. Monitors that want the main thread are called directly
        // when already on it, and posted to the handler thread otherwise.
        final boolean mainThread = UiHelper.isMainThread();
        // State 0 maps to onConnectionLost, 2 to onConnectionEstablished and 1 to onConnecting. An
        // unchanged state or any other value notifies no one.
        if (oldState != newState) {
            if (newState == 0) {
                synchronized (connectionMonitors) {
                    for (int i = 0; i < connectionMonitors.size(); i++) {
                        WeakReference ref = (WeakReference) connectionMonitors.get(i);
                        final ConnectionMonitor monitor = (ConnectionMonitor) ref.get();
                        // Exceptions are caught per monitor so the remaining monitors are still
                        // notified. Exceptions from posted runnables happen later, outside this
                        // try.
                        try {
                            if (monitor != null) {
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
                    for (int i = 0; i < connectionMonitors.size(); i++) {
                        WeakReference ref = (WeakReference) connectionMonitors.get(i);
                        final ConnectionMonitor monitor = (ConnectionMonitor) ref.get();
                        try {
                            if (monitor != null) {
                                if (mainThread || !monitor.isRunInMainThread()) {
                                    monitor.onConnectionEstablished();
                                } else {
                                    UiHelper.runInHandlerThread(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public final void run() {
                                            monitor.onConnectionEstablished();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            } else if (newState == 1) {
                synchronized (connectionMonitors) {
                    for (int i = 0; i < connectionMonitors.size(); i++) {
                        WeakReference ref = (WeakReference) connectionMonitors.get(i);
                        final ConnectionMonitor monitor = (ConnectionMonitor) ref.get();
                        try {
                            if (monitor != null) {
                                if (mainThread || !monitor.isRunInMainThread()) {
                                    monitor.onConnecting();
                                } else {
                                    UiHelper.runInHandlerThread(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public final void run() {
                                            monitor.onConnecting();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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

    /**
     * The field is updated before any monitor is notified. Monitors that do not want the main
     * thread are called synchronously on the caller's thread while the list lock is held, and
     * collected monitors are pruned from the list during the pass.
     */
    public final void setChatSessionID(String newID) {
        final String oldID = this.chatSessionId;
        this.chatSessionId = newID;
        synchronized (connectionMonitors) {
            Iterator iterator = connectionMonitors.iterator();
            while (iterator.hasNext()) {
                final ConnectionMonitor monitor = (ConnectionMonitor) ((WeakReference) iterator.next()).get();
                if (monitor == null) {
                    iterator.remove();
                } else if (monitor.isRunInMainThread()) {
                    UiHelper.runInHandlerThread(new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            monitor.onChatSessionIDUpdated(oldID, chatSessionId);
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
        // Retries the login whenever the social session changes. It sends only if tryLogin finds
        // the Session connected and a connection exists.
        tryLogin();
    }

    @Override // com.jalvedex.social.PPYSocial.Delegate
    public final void onScoreUpdated() {
    }
}
