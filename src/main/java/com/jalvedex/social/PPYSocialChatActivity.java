/*
 * Runs one chat screen over the shared Session. The current ChatContact card drives the top pager,
 * the message list, the member action button and the options menu, and refreshWithCard repoints
 * all of them. The activity registers as a monitor on the current card and re-renders on each
 * data-state change, so edits made to the card elsewhere show up here. Text, emoticons and photos
 * flow from the input field, the emoticon dialog and camera or gallery results into the card and
 * ConnectionManager. Numbered dialogs (0 emoticons, 1 room users, 2 photo source, 3 delete friend)
 * and numbered menu items tie the menu, dialog and result callbacks together, and a lost
 * connection closes the screen.
 */
package com.jalvedex.social;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.ui.ActionButton;
import com.jalvedex.ui.BaseActivity;
import com.jalvedex.ui.ButtonDialog;
import com.jalvedex.ui.ItemGroup;
import com.jalvedex.ui.CardPager;
import com.jalvedex.ui.ChatContact;
import com.jalvedex.ui.ChatRoom;
import com.jalvedex.ui.ConnectionManager;
import com.jalvedex.ui.ConnectionMonitor;
import com.jalvedex.ui.ConnectionThread;
import com.jalvedex.ui.DataObservable;
import com.jalvedex.ui.DataStateListener;
import com.jalvedex.ui.EmoticonEditText;
import com.jalvedex.ui.EmoticonGridView;
import com.jalvedex.ui.MessageListAdapter;
import com.jalvedex.ui.NotificationHelper;
import com.jalvedex.ui.ResourceConsumer;
import com.jalvedex.ui.ResourceHelper;
import com.jalvedex.ui.Session;
import com.jalvedex.ui.SocialManager;
import com.jalvedex.ui.StringUtils;
import com.jalvedex.ui.TitledItem;
import com.jalvedex.ui.UiHelper;
import com.jalvedex.ui.UserItem;
import com.jalvedex.ui.UserListItem;
import com.jalvedex.ui.UserListView;

public final class PPYSocialChatActivity extends BaseActivity implements DialogInterface.OnClickListener, CardPager.CardSwitchListener, UserListView.ChatroomUserDelegate,
        ConnectionMonitor, ActionButton.ActionDelegate, EmoticonGridView.EmoticonDelegate, DataStateListener, ResourceConsumer {
    /**
     * Pager of open chat cards; when the user switches cards it calls back into onCardSwitched,
     * because this activity is its delegate.
     */
    private CardPager chatTopView;
    /**
     * Holds the actions for a chat-room member. The chosen member travels in its tag field, and
     * refreshWithCard rebuilds its action list whenever the card changes.
     */
    private ActionButton actionMenu;
    private ListView messageList;
    private MessageListAdapter messageAdapter;
    private EmoticonEditText chatInput;
    private ImageButton emoticonButton;

    /**
     * Card on screen. It is null until the first refreshWithCard, and it is observed through
     * registerMonitor so its changes reach onDataStateChanged. sendText and the end of
     * refreshWithCard read it without a null check, so a card is expected to be set before input
     * arrives.
     */
    private ChatContact currentCard;

    @Override
    public final boolean isRunInMainThread() {
        return true;
    }

    @Override
    protected final View myLayout() {
        // The layout is inflated by name through ResourceHelper, so the view names looked up in
        // onCreate must exist in "imchat".
        return ResourceHelper.layout(this, "imchat");
    }

    @Override
    public final void onActionSelected(ActionButton actionButton, ActionButton.Action action) {
        // The tag is set in onChatroomUserSelected just before the action button opens; a null tag
        // makes every action do nothing.
        UserListItem userItem = (UserListItem) actionButton.tag;
        Session session = Session.getInstance();
        if (userItem != null) {
            switch (action.id) {
                // Action ids match the ones added in refreshWithCard: 1 visits the member's home
                // and 2 opens a private chat.
                case 1:
                    SocialManager.getInstance().showHome(this, userItem.userId);
                    break;
                // Private chat: reuse the friend's card if one exists, otherwise build a
                // TitledItem keyed by userId so later menu code can read the id from it.
                case 2:
                    // Closes the room-user list (dialog 1) that the selection came from before
                    // switching cards.
                    dismissDialog(1);
                    // Adding the id to privateChatAllowed is what marks private chat as allowed; the
                    // options menu checks it to offer disallow or allow.
                    session.privateChatAllowed.add(userItem.userId);

                    ChatContact card = session.friends.findByUID(userItem.userId);
                    if (card == null) {
                        TitledItem titledItem = new TitledItem();
                        titledItem.userId = userItem.userId;
                        titledItem.titleText = userItem.titleText;
                        titledItem.position = userItem.count;
                        session.groups.add(titledItem);
                        card = titledItem;
                    }
                    // Registers the card as an open chat and then switches to it; internal is
                    // false, so the top pager also moves to the card.
                    session.chats.add(card);
                    refreshWithCard(card, false);
                    // Both notifications fire, so observers of the single card and observers of
                    // the whole session redraw.
                    card.fireDataStateChanged();
                    session.fireDataStateChanged();
                    break;
            }
        }
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Bitmap bmp = null;
            // A cancelled capture or pick leaves bmp null and sends nothing.
            if (resultCode == RESULT_OK) {
                // 1: camera capture, 2: picked from the gallery
                switch (requestCode) {
                    case 1:
                        // A camera capture returns a small thumbnail bitmap in the "data" extra.
                        bmp = (Bitmap) data.getExtras().get("data");
                        break;
                    case 2:
                        // A gallery pick is decoded from its content URI and scaled by UiHelper,
                        // with 240 and 240 as the target size.
                        bmp = UiHelper.createScaledBitmap(getContentResolver(), data.getData(), 240, 240, true);
                        break;
                }
            }
            if (bmp != null) {
                // Quality 35 on the 0 to 100 JPEG scale keeps the upload small; a null or empty
                // result skips the send.
                byte[] jpeg = UiHelper.compressBitmap(bmp, Bitmap.CompressFormat.JPEG, 35);
                if (jpeg != null && jpeg.length > 0) {
                    ConnectionManager.getInstance().sendPhoto(currentCard, jpeg, "jpg");
                }
                // The bitmap is recycled whether or not a send happened, which frees its pixel
                // memory at once.
                bmp.recycle();
            }
        } catch (Exception ex) {
            ButtonDialog.Builder.debugWarn(ex, "Failed to send photo");
            UiHelper.toast("Failed to send your photo!", false);
        }
    }

    @Override
    public final void onCardSwitched(ChatContact card) {
        // internal is true because the pager itself caused the switch, so the pager is not told to
        // move again.
        refreshWithCard(card, true);
    }

    @Override
    public final void onChatSessionIDUpdated(String oldId, String newId) {
    }

    @Override
    public final void onChatroomUserSelected(UserListView view, UserListItem item) {
        // Stores the chosen member where onActionSelected will read it, then opens the action
        // button as if it had been clicked.
        actionMenu.tag = item;
        actionMenu.onClick(actionMenu);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the index into the two items of dialog 2: 0 means camera and any other value
        // means gallery. Request codes 1 and 2 pick the matching branch in onActivityResult.
        if (which == 0) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
        }
    }

    @Override
    public final void onConnecting() {
    }

    @Override
    public final void onConnectionEstablished() {
    }

    @Override
    public final void onConnectionLost() {
        // The chat screen closes as soon as the connection drops.
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity leaves before any registration, so nothing is registered for this instance.
        if (!SocialManager.getInstance().isInitialized()) {
            UiHelper.toast(this, "Papaya Social is not initialized", false);
            finish();
            return;
        }

        // onDestroy undoes these first three registrations; the notification registration is
        // switched on and off in onResume and onPause.
        ConnectionThread.addConnectionDelegate(this);
        SocialManager.getInstance().getWebCache().registerResourceConsumer(this);
        ConnectionManager.getInstance().registerResourceConsumer(this);
        NotificationHelper.pending.registerResourceConsumer(this);

        chatTopView = (CardPager) findViewById("chat_top");
        chatTopView.setDelegate(this);

        actionMenu = new ActionButton(this);
        actionMenu.setActionDelegate(this);

        messageList = (ListView) findViewById("messagelist");
        messageAdapter = new MessageListAdapter(this);
        messageList.setAdapter(messageAdapter);
        // The adapter also serves as the click listener for message rows.
        messageList.setOnItemClickListener(messageAdapter);

        chatInput = (EmoticonEditText) findViewById("chatinput");
        // The Send IME action sends the text. This listener consumes every editor action because
        // it always returns true.
        chatInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendText();
                }
                return true;
            }
        });
        chatInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter or D-pad center also sends, on key-down only. Returning false lets the key
                // still pass on to normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    sendText();
                }
                return false;
            }
        });

        emoticonButton = (ImageButton) findViewById("emoticon_btn");
        emoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog 0 is the emoticon grid; onEmoticonSelected appends the chosen emoticon
                // and dismisses the grid.
                showDialog(0);
            }
        });
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        // Android caches each dialog by id after it is created here, so content that changes per
        // use is filled in onPrepareDialog instead.
        Dialog dialog;
        switch (id) {
            case 0: {
                EmoticonGridView grid = (EmoticonGridView) ResourceHelper.layout(this, "emoticon_panel");
                grid.setDelegate(this);
                dialog = new ButtonDialog.Builder(this).setView(grid).create();
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            case 1: {
                UserListView view = new UserListView(this);
                // The fixed id 100 lets onPrepareDialog find this list inside the cached dialog.
                view.setId(100);
                view.setDelegate(this);
                dialog = new ButtonDialog.Builder(this).setView(view).create();
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            case 2: {
                CharSequence[] items = new CharSequence[] { ResourceHelper.string("web_up_photo_camera"), ResourceHelper.string("web_up_photo_pictures") };
                dialog = new ButtonDialog.Builder(this).setItems(items, this).create();
                dialog.setCanceledOnTouchOutside(true);
                break;
            }
            // This dialog is built only when the current card is a friend. Otherwise the case
            // falls into default, which logs and returns the superclass dialog.
            case 3:
                if (currentCard instanceof UserItem) {
                    // The click listener runs later, so it reads activity.currentCard when the
                    // button is clicked, not the card the dialog was built for.
                    final PPYSocialChatActivity activity = this;
                    dialog = new ButtonDialog.Builder(activity).setIcon(ResourceHelper.drawable("alert_icon_warning")).setTitle("Delete friend")
                            .setMessage("Delete").setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity.currentCard instanceof UserItem) {
                                Session session = Session.getInstance();
                                // Picks the card before the removed one, clamped to 0. For
                                // example, removing the chat at index 2 moves to index 1, and
                                // removing index 0 moves to whatever becomes the new index 0.
                                int cIdx = session.chats.indexOf(activity.currentCard) - 1;
                                if (cIdx < 0) {
                                    cIdx = 0;
                                }

                                session.chats.remove(activity.currentCard);
                                session.friends.remove((UserItem) activity.currentCard);
                                ConnectionManager.getInstance().send(601, ((UserItem) activity.currentCard).userId);

                                // Removing the last open chat leaves nothing to show, so the
                                // activity finishes.
                                if (session.chats.size() == 0) {
                                    activity.finish();
                                } else {
                                    activity.refreshWithCard(session.chats.get(cIdx));
                                }
                            }
                        }
                    }).setNegativeButton("Cancel", null).create();
                    dialog.setCanceledOnTouchOutside(true);
                    break;
                }
            default:
                ButtonDialog.Builder.debugWarn("unknown dialog id: %d", id);
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items still lets the menu open. Its items are rebuilt for the
        // current card in onPrepareOptionsMenu each time it is shown.
        return true;
    }

    @Override
    public final boolean onDataStateChanged(DataObservable observable) {
        // Any change on the observed card redraws it; internal false also brings the top pager
        // back in line.
        refreshWithCard(currentCard, false);
        return false;
    }

    @Override
    protected final void onDestroy() {
        // The card is marked inactive and stops notifying this activity, so it no longer calls
        // back into a finished screen.
        if (currentCard != null) {
            currentCard.setChatActive(false);
            currentCard.unregisterMonitor(this);
        }
        ConnectionThread.removeConnectionDelegate(this);
        SocialManager.getInstance().getWebCache().unregisterResourceConsumer(this);
        ConnectionManager.getInstance().unregisterResourceConsumer(this);
        super.onDestroy();
    }

    @Override
    public final void onEmoticonSelected(EmoticonGridView grid, int index, String emoticon) {
        chatInput.append(emoticon);
        // append adds the emoticon at the end of the input; the cached grid dialog is then
        // dismissed.
        dismissDialog(0);
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        Session session = Session.getInstance();
        // Item ids come from onPrepareOptionsMenu: 1 photo, 2 home, 3 close, 4 users, 5 disallow,
        // 6 allow, 7 delete.
        switch (item.getItemId()) {
            case 1:
                showDialog(2);
                break;
            case 2:
                // The type checks run in this order, starting with UserItem. uid stays 0 for any
                // other card type, and 0 opens no home page.
                int uid = 0;
                if (currentCard instanceof UserItem) {
                    uid = ((UserItem) currentCard).userId;
                } else if (currentCard instanceof TitledItem) {
                    uid = ((TitledItem) currentCard).userId;
                } else if (currentCard instanceof UserListItem) {
                    uid = ((UserListItem) currentCard).userId;
                }
                if (uid != 0) {
                    SocialManager.getInstance().showHome(this, uid);
                }
                break;
            case 3:
                // Session closes the chat before the screen finishes.
                session.closeChat(currentCard);
                finish();
                break;
            case 4:
                // Opens the room-user list, which onPrepareDialog refreshes for the current room.
                showDialog(1);
                break;
            case 5:
                if (currentCard instanceof ChatRoom) {
                    ChatRoom chatRoom = (ChatRoom) currentCard;
                    chatRoom.addSystemMessage(ResourceHelper.string("privateoff_info"));
                    // onPrepareOptionsMenu reads the room's flag to offer allow or disallow.
                    chatRoom.privateChatAllowed = false;
                    // The id of every listed member is removed from the session set, so private
                    // chat with each of them is no longer marked allowed.
                    for (int i = 0; i < chatRoom.users.size(); i++) {
                        session.privateChatAllowed.remove(((UserListItem) chatRoom.users.get(i)).userId);
                    }
                    currentCard.fireDataStateChanged();
                } else if (currentCard instanceof TitledItem) {
                    TitledItem titledItem = (TitledItem) currentCard;
                    titledItem.addSystemMessage(ResourceHelper.string("Private chat is off."));
                    session.privateChatAllowed.remove(titledItem.userId);
                }
                break;
            case 6:
                if (currentCard instanceof ChatRoom) {
                    ChatRoom chatRoom = (ChatRoom) currentCard;
                    chatRoom.addSystemMessage(ResourceHelper.string("privateon_info"));
                    chatRoom.privateChatAllowed = true;
                    // This mirrors case 5: every member id is added back and the room flag is set,
                    // so the next menu offers disallow.
                    for (int i = 0; i < chatRoom.users.size(); i++) {
                        session.privateChatAllowed.add(((UserListItem) chatRoom.users.get(i)).userId);
                    }
                    currentCard.fireDataStateChanged();
                } else if (currentCard instanceof TitledItem) {
                    TitledItem titledItem = (TitledItem) currentCard;
                    titledItem.addSystemMessage(ResourceHelper.string("Private chat is on."));
                    session.privateChatAllowed.add(titledItem.userId);
                }
                break;
            case 7:
                // The confirmation text is filled in for this friend by onPrepareDialog before the
                // cached dialog shows.
                showDialog(3);
                break;
            default:
                ButtonDialog.Builder.debugWarn("unknown menu id: %d", item.getItemId());
                break;
        }
        return true;
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        // Only the intent is replaced here; onResume, which runs next, reads its listIdx and
        // cardIdx extras to choose the card.
        setIntent(intent);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Notification resources are consumed only while the screen is visible, and the adapter is
        // paused while it is off screen.
        NotificationHelper.pending.unregisterResourceConsumer(this);
        messageAdapter.setPaused(true);
    }

    @Override
    protected final void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The list is refreshed for the current room each time it opens. The cast relies on the
        // Users item (id 4), which opens this dialog, being added only for a ChatRoom.
        if (id == 1) {
            ((UserListView) dialog.findViewById(100)).refreshWithCard((ChatRoom) currentCard);
        } else if (id == 3) {
            if (currentCard instanceof UserItem) {
                ((ButtonDialog) dialog).setMessage("Are you sure you want to remove "
                        + ((UserItem) currentCard).nickname + " from your friend list?");
            }
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt on each open, so its items follow the current card's
        // type and state.
        menu.clear();
        if (currentCard instanceof UserItem) {
            menu.add(0, 1, 0, "Send a photo").setIcon(android.R.drawable.ic_menu_send);
            menu.add(0, 2, 0, ((UserItem) currentCard).nickname + "'s Home").setIcon(ResourceHelper.drawable("ic_menu_home"));
            // No Delete item appears when the card's id is the session's own user (me).
            if (((UserItem) currentCard).userId != Session.getInstance().me.userId) {
                menu.add(0, 7, 0, "Delete").setIcon(android.R.drawable.ic_menu_delete);
            }
        } else if (currentCard instanceof ChatRoom) {
            menu.add(0, 4, 0, "Users").setIcon(ResourceHelper.drawable("ic_menu_allfriends"));
            // A room offers the opposite of its current flag: disallow when private chat is
            // allowed, allow when it is not.
            if (((ChatRoom) currentCard).privateChatAllowed) {
                menu.add(0, 5, 0, ResourceHelper.string("disallow")).setIcon(ResourceHelper.drawable("ic_menu_block"));
            } else {
                menu.add(0, 6, 0, ResourceHelper.string("allow")).setIcon(ResourceHelper.drawable("ic_menu_unblock"));
            }
        } else if (currentCard instanceof TitledItem) {
            TitledItem titledItem = (TitledItem) currentCard;
            menu.add(0, 2, 0, titledItem.titleText + "'s Home").setIcon(ResourceHelper.drawable("ic_menu_home"));
            // For a single-person card the choice comes from whether its userId is in the session
            // set, not from a flag on the card.
            if (Session.getInstance().privateChatAllowed.contains(titledItem.userId)) {
                menu.add(0, 5, 0, ResourceHelper.string("disallow")).setIcon(ResourceHelper.drawable("ic_menu_block"));
            } else {
                menu.add(0, 6, 0, ResourceHelper.string("allow")).setIcon(ResourceHelper.drawable("ic_menu_unblock"));
            }
        }
        // Close is added for every card, including a null card.
        menu.add(0, 3, 0, "Close").setIcon(ResourceHelper.drawable("ic_menu_end_conversation"));
        return true;
    }

    @Override
    protected final void onResume() {
        // Both extras must be present. For example, listIdx 0 and cardIdx 3 selects the fourth
        // card of the first chat-session group. If either extra is missing, the current card stays
        // as it is.
        int listIdx = getIntent().getIntExtra("listIdx", -1);
        int cardIdx = getIntent().getIntExtra("cardIdx", -1);
        if (listIdx != -1 && cardIdx != -1) {
            try {
                ChatContact card = ((ItemGroup) Session.getInstance().chatSessions.get(listIdx)).get(cardIdx);
                refreshWithCard(card, false);
            } catch (Exception ex) {
                ButtonDialog.Builder.debugWarn("Failed to find card of %d:%d", listIdx, cardIdx);
            }
        }
        super.onResume();
        NotificationHelper.pending.registerResourceConsumer(this);
        messageAdapter.setPaused(false);
    }

    public final void refreshWithCard(ChatContact card) {
        refreshWithCard(card, false);
    }

    /**
     * internal true skips moving the top pager; it is used when the pager itself caused the
     * switch.
     */
    public final void refreshWithCard(ChatContact card, boolean internal) {
        // Only a real switch moves the monitor and rebuilds the actions; passing the same card
        // just re-renders it.
        if (currentCard != card) {
            if (currentCard != null) {
                // The old card stops notifying this activity and is marked inactive before the new
                // card takes over.
                currentCard.unregisterMonitor(this);
                currentCard.setChatActive(false);
            }
            currentCard = card;
            currentCard.registerMonitor(this);

            actionMenu.clearActions();
            // Member actions exist only for rooms, and Kick out is offered only when the room's
            // joined flag is set.
            if (currentCard instanceof ChatRoom) {
                actionMenu.addAction(new ActionButton.Action(1, null, "Visit home"));
                actionMenu.addAction(new ActionButton.Action(2, null, "Private chat"));
                if (((ChatRoom) currentCard).joined) {
                    actionMenu.addAction(new ActionButton.Action(3, null, "Kick out"));
                }
            }
        }
        // This runs on every call, so a re-render also marks the card active again; card must be
        // non-null by this point.
        currentCard.setChatActive(true);
        if (!internal) {
            chatTopView.refreshWithCard(card);
        }
        messageAdapter.refreshWithCard(currentCard);
    }

    protected final void sendText() {
        String msg;
        Editable input = chatInput.getText();
        if (input == null) {
            msg = null;
        } else {
            msg = input.toString();
        }
        // Null or empty input sends nothing.
        if (StringUtils.isNotEmpty(msg)) {
            // A state of 0 blocks sending: the text stays in the input and, for a friend, a system
            // line says they are offline.
            if (currentCard.state != 0) {
                // The message is shown locally, then sent, and the input is cleared only on this
                // sending path.
                currentCard.addSelfMessage(msg);
                ConnectionManager.getInstance().sendChatMessage(currentCard, msg);
                currentCard.fireDataStateChanged();
                chatInput.setText(null);
            } else {
                if (currentCard instanceof UserItem) {
                    currentCard.addSystemMessage(((UserItem) currentCard).nickname + ResourceHelper.string("base_status_offline"));
                    currentCard.fireDataStateChanged();
                } else {
                    ButtonDialog.Builder.debugWarn("unknown card type: %s", currentCard);
                }
            }
        }
    }
}
