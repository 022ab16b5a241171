package com.jalvedex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.jalvedex.social.PPYSocialChatActivity;

import java.util.ArrayList;

/**
 * Shows only the chat session groups whose header is visible; group indices used here refer to
 * visibleCards, not to the session's full list.
 */
public final class CardListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, DataStateListener {
  private Context context;
  private boolean paused;
  public ArrayList visibleCards = new ArrayList();

  public CardListAdapter(Context context2) {
    this.context = context2;
    // The visible list is filled before registering, so the first callback finds it populated.
    refreshVisibleCardLists();
    Session.getInstance().registerMonitor(this);
  }

  private void startChat(int i, int j) {
    // A negative index means the contact or group was not found by indexOf, so no chat is opened.
    if (i < 0 || j < 0) {
      return;
    }
    Intent intent = new Intent(this.context, PPYSocialChatActivity.class);
    // The activity receives the group's index in the full chatSessions list, which can differ from
    // i when some groups are hidden.
    intent.putExtra("listIdx", Session.getInstance().chatSessions.indexOf(this.visibleCards.get(i)));
    intent.putExtra("cardIdx", j);
    Session session = Session.getInstance();
    ChatContact chatcontact = ((ItemGroup) visibleCards.get(i)).get(j);
    // The contact is recorded in the session's chats before the chat activity is restarted.
    session.chats.add(chatcontact);
    ActivityTracker.restartActivity(context, PPYSocialChatActivity.class, intent);
  }

  public final Object getChild(int i, int j) {
    return ((ItemGroup) visibleCards.get(i)).get(j);
  }

  public final long getChildId(int i, int j) {
    // Ids are plain positions; hasStableIds returns false to match.
    return (long) j;
  }

  public final View getChildView(int i, int j, boolean flag, View view, ViewGroup viewgroup) {
    IconTextItemView icontextitemview = (view == null ? new IconTextItemView(context) : (IconTextItemView) view);
    ChatContact chatcontact = ((ItemGroup) visibleCards.get(i)).get(j);
    icontextitemview.iconView.setDefaultDrawable(chatcontact.getDefaultDrawable());
    icontextitemview.iconView.setImageUrl(chatcontact.getImageUrl());
    icontextitemview.iconView.setGrayScaled(chatcontact.isGrayScaled());
    icontextitemview.titleView.setText(chatcontact.getTitle());
    icontextitemview.detailView.setText(chatcontact.getSubtitle());
    icontextitemview.subtitleView.setText(chatcontact.getTimeLabel());
    int k = chatcontact.messages.messageCount;
    // Zero or negative unread counts hide the badge; a recycled view must have its visibility
    // reset either way.
    if (k <= 0) {
        icontextitemview.badgeView.setVisibility(View.GONE);
    }
    else {
        icontextitemview.badgeView.setText(String.valueOf(k));
        icontextitemview.badgeView.setVisibility(View.VISIBLE);
    }
    return icontextitemview;
  }

  public final int getChildrenCount(int i) {
    return ((ItemGroup) visibleCards.get(i)).size();
  }

  public final Object getGroup(int i) {
    return visibleCards.get(i);
  }

  public final int getGroupCount() {
    return visibleCards.size();
  }

  public final long getGroupId(int i) {
    return (long) i;
  }

  public final View getGroupView(int i, boolean flag, View view, ViewGroup viewgroup) {
    GroupHeaderView gheaderview = (view == null ? new GroupHeaderView(context) : (GroupHeaderView) view);
    ItemGroup itemgroup = (ItemGroup) visibleCards.get(i);
    gheaderview.icon.setImageDrawable(itemgroup.getIcon());
    gheaderview.label.setText(itemgroup.getLabel());
    int ai[];
    // The arrow drawable picks its image from the expanded state; an empty state set shows the
    // collapsed image.
    if (flag)
      ai = (new int[] {
        android.R.attr.state_expanded
      });
    else
      ai = (new int[] {
      });
    gheaderview.arrow.setImageState(ai, false);
    return gheaderview;
  }

  public final boolean hasStableIds() {
    return false;
  }

  public final boolean isChildSelectable(int i, int j) {
    return true;
  }

  public final boolean isPaused() {
    return paused;
  }

  /**
   * While paused, changes are neither copied into visibleCards nor announced; setPaused(false)
   * catches up with one refresh.
   */
  public final void notifyDataSetChanged() {
    if (!paused) {
      refreshVisibleCardLists();
      super.notifyDataSetChanged();
    }
  }

  public final boolean onChildClick(ExpandableListView expandablelistview, View view, final int groupPosition, final int childPosition, long l) {
    ChatContact chatcontact = ((ItemGroup) visibleCards.get(groupPosition)).get(childPosition);
    if ((chatcontact instanceof ChatRoom)) {
      final ChatRoom room = (ChatRoom) chatcontact;
      // Only a room with a prompt text, state 0 and an id not yet in acceptedRooms asks for
      // confirmation first; otherwise it opens at once.
      if (room.notice != null && room.state == 0 && !Session.getInstance().acceptedRooms.contains(room.roomId)) {
          final CardListAdapter adapter = this;
          new ButtonDialog.Builder(this.context).setMessage(room.notice).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
              public final void onClick(DialogInterface dialoginterface, int i) {
                  Session session = Session.getInstance();
                  // Indices are looked up again when the button is pressed, since the lists may
                  // have changed while the dialog was open.
                  int j = adapter.visibleCards.indexOf(session.chatRooms);
                  int k = session.chatRooms.indexOf(room);
                  // Adding the id means the next tap on this room skips the dialog.
                  session.acceptedRooms.add(room.roomId);
                  adapter.startChat(j, k);
              }
          }).setNegativeButton("Cancel", null).create().show();
          return true;
      }
    }
    startChat(groupPosition, childPosition);
    return true;
  }

  public final boolean onDataStateChanged(DataObservable datasource) {
    notifyDataSetChanged();
    // Returning false leaves this adapter registered as far as the callback's result goes.
    return false;
  }

  public final void refreshVisibleCardLists() {
    ArrayList arraylist = Session.getInstance().chatSessions;
    // Rebuilt from scratch each time, keeping the session order of the groups.
    visibleCards.clear();
    for (int i = 0; i < arraylist.size(); i++) {
      ItemGroup itemgroup = (ItemGroup) arraylist.get(i);
      if (itemgroup.headerVisible())
        visibleCards.add(itemgroup);
    }

  }

  public final void setPaused(boolean flag) {
    paused = flag;
    if (!flag)
      notifyDataSetChanged();
  }

  /**
   * Returns -1 when the friends group is hidden or missing.
   */
  public final int userGroupIndex() {
    return visibleCards.indexOf(Session.getInstance().friends);
  }
}
