/*
 * Shows the visible chat groups from the shared Session as an expandable list of group headers and
 * contact rows, and opens a chat screen when a row is tapped. visibleCards is a filtered copy of
 * Session.chatSessions, and every position the list widget passes in is an index into it. The
 * adapter registers with Session as a DataStateListener, so data changes flow through
 * onDataStateChanged into notifyDataSetChanged, which rebuilds visibleCards first. While paused,
 * those notifications are dropped, and setPaused(false) catches up with a single refresh.
 */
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

public final class CardListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, DataStateListener {
  private Context context;
  private boolean paused;
  /**
   * Groups from Session.chatSessions whose header is visible, in the same order; positions from
   * the widget index this list, not chatSessions.
   */
  public ArrayList visibleCards = new ArrayList();

  public CardListAdapter(Context context) {
    this.context = context;
    // Fills visibleCards at once, so counts are correct even if no change notification ever
    // arrives.
    refreshVisibleCardLists();
    // From here on, Session's changes reach onDataStateChanged, which rebuilds visibleCards unless
    // the adapter is paused.
    Session.getInstance().registerMonitor(this);
  }

  /**
   * Opens the chat screen for one contact, passing the group's full-list index and the child
   * index; a negative index, as from a failed indexOf, returns without doing anything.
   */
  private void startChat(int groupIndex, int childIndex) {
    if (groupIndex < 0 || childIndex < 0) {
      return;
    }
    Intent intent = new Intent(this.context, PPYSocialChatActivity.class);
    // The activity receives the group's index in the full chatSessions list, which can differ from
    // groupIndex when some groups are hidden.
    intent.putExtra("listIdx", Session.getInstance().chatSessions.indexOf(this.visibleCards.get(groupIndex)));
    intent.putExtra("cardIdx", childIndex);
    ChatContact contact = ((ItemGroup) visibleCards.get(groupIndex)).get(childIndex);
    Session.getInstance().chats.add(contact);
    ActivityTracker.restartActivity(context, PPYSocialChatActivity.class, intent);
  }

  public final Object getChild(int groupPosition, int childPosition) {
    return ((ItemGroup) visibleCards.get(groupPosition)).get(childPosition);
  }

  /**
   * Ids are plain positions and hasStableIds is false, so an id changes when groups are hidden or
   * reordered.
   */
  public final long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    // Reuses a recycled row when one is given; child rows are always IconTextItemView, and headers
    // use GroupHeaderView.
    IconTextItemView itemView = (convertView == null ? new IconTextItemView(context) : (IconTextItemView) convertView);
    ChatContact contact = ((ItemGroup) visibleCards.get(groupPosition)).get(childPosition);
    itemView.iconView.setDefaultDrawable(contact.getDefaultDrawable());
    itemView.iconView.setImageUrl(contact.getImageUrl());
    itemView.iconView.setGrayScaled(contact.isGrayScaled());
    itemView.titleView.setText(contact.getTitle());
    itemView.detailView.setText(contact.getSubtitle());
    itemView.subtitleView.setText(contact.getTimeLabel());
    int unreadCount = contact.messages.messageCount;
    // The badge is hidden for a zero or negative count and shown with the number otherwise; both
    // branches set visibility because rows are recycled.
    if (unreadCount <= 0) {
        itemView.badgeView.setVisibility(View.GONE);
    }
    else {
        itemView.badgeView.setText(String.valueOf(unreadCount));
        itemView.badgeView.setVisibility(View.VISIBLE);
    }
    return itemView;
  }

  public final int getChildrenCount(int groupPosition) {
    return ((ItemGroup) visibleCards.get(groupPosition)).size();
  }

  public final Object getGroup(int groupPosition) {
    return visibleCards.get(groupPosition);
  }

  public final int getGroupCount() {
    return visibleCards.size();
  }

  public final long getGroupId(int groupPosition) {
    return groupPosition;
  }

  public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    GroupHeaderView headerView = (convertView == null ? new GroupHeaderView(context) : (GroupHeaderView) convertView);
    ItemGroup group = (ItemGroup) visibleCards.get(groupPosition);
    headerView.icon.setImageDrawable(group.getIcon());
    headerView.label.setText(group.getLabel());
    // The arrow drawable follows its state set: state_expanded when the group is open, an empty
    // set when it is closed.
    int arrowState[];
    if (isExpanded)
      arrowState = (new int[] {
        android.R.attr.state_expanded
      });
    else
      arrowState = (new int[] {
      });
    headerView.arrow.setImageState(arrowState, false);
    return headerView;
  }

  public final boolean hasStableIds() {
    return false;
  }

  public final boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  public final boolean isPaused() {
    return paused;
  }

  /**
   * While paused, nothing is rebuilt or announced; otherwise visibleCards is rebuilt before the
   * widget is told, so the widget reads counts that match the new data.
   */
  public final void notifyDataSetChanged() {
    if (!paused) {
      refreshVisibleCardLists();
      super.notifyDataSetChanged();
    }
  }

  /**
   * Rooms that need confirmation show a dialog and report the click as handled; every other row
   * opens its chat straight away. Always returns true.
   */
  public final boolean onChildClick(ExpandableListView parent, View view, final int groupPosition, final int childPosition, long id) {
    ChatContact contact = ((ItemGroup) visibleCards.get(groupPosition)).get(childPosition);
    if ((contact instanceof ChatRoom)) {
      final ChatRoom room = (ChatRoom) contact;
      // Only a room with a prompt text, state 0 and an id not yet in acceptedRooms asks for
      // confirmation first; otherwise it opens at once.
      if (room.notice != null && room.state == 0 && !Session.getInstance().acceptedRooms.contains(room.roomId)) {
          final CardListAdapter adapter = this;
          new ButtonDialog.Builder(this.context).setMessage(room.notice).setPositiveButton("Accept", new DialogInterface.OnClickListener() {
              public final void onClick(DialogInterface dialog, int which) {
                  Session session = Session.getInstance();
                  // Indices are looked up again when Accept is pressed because visibleCards can be
                  // rebuilt while the dialog is open; a -1 from either lookup makes startChat
                  // return without opening.
                  int groupIndex = adapter.visibleCards.indexOf(session.chatRooms);
                  int childIndex = session.chatRooms.indexOf(room);
                  // Recording the id means later taps on this room skip the dialog.
                  session.acceptedRooms.add(room.roomId);
                  adapter.startChat(groupIndex, childIndex);
              }
          }).setNegativeButton("Cancel", null).create().show();
          return true;
      }
    }
    startChat(groupPosition, childPosition);
    return true;
  }

  public final boolean onDataStateChanged(DataObservable datasource) {
    // Each notification from Session goes through the pause-aware refresh.
    notifyDataSetChanged();
    return false;
  }

  /**
   * Rebuilds visibleCards from scratch in chatSessions order, dropping groups whose
   * headerVisible() is false; for example, sessions [A, B hidden, C] give [A, C].
   */
  public final void refreshVisibleCardLists() {
    ArrayList sessions = Session.getInstance().chatSessions;
    visibleCards.clear();
    for (int i = 0; i < sessions.size(); i++) {
      ItemGroup group = (ItemGroup) sessions.get(i);
      if (group.headerVisible())
        visibleCards.add(group);
    }

  }

  /**
   * Unpausing triggers one refresh to pick up changes dropped while paused; pausing only sets the
   * flag.
   */
  public final void setPaused(boolean pause) {
    paused = pause;
    if (!pause)
      notifyDataSetChanged();
  }

  /**
   * Position of the friends group among the visible groups, or -1 when it is hidden.
   */
  public final int userGroupIndex() {
    return visibleCards.indexOf(Session.getInstance().friends);
  }
}
