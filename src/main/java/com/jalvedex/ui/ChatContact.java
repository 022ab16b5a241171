/*
 * Base class for a chat participant that owns a message list and an unread counter, and hands
 * data-observer registration to a helper object. Messages from other senders raise the counter and
 * post an unread notification only while the chat is not active; marking the chat active resets
 * the counter to zero. Subclasses supply the title, time label and gray-scale state.
 */
package com.jalvedex.ui;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public abstract class ChatContact implements DataObservable, Serializable {
  /**
   * All three DataObservable methods delegate to this helper, which is built with this contact as
   * its source.
   */
  private FileUtils monitorHelper = new FileUtils(this);
  protected boolean chatActive = false;
  public int state;
  public MessageList messages = new MessageList();
  
  /**
   * Marks the message with kind 2, compared with 1 for self and 0 for system. When the chat is
   * inactive the counter rises and the notification uses the sender's image url, so sender must
   * not be null on that path; in this base class getImageUrl returns null unless a subclass
   * overrides it.
   */
  public ChatMessage addChatMessage(CharSequence content, ChatContact sender, int appId) {
    ChatMessage chatMessage = new ChatMessage(2, sender, content, appId);
    messages.add(chatMessage);
    if (!chatActive) {
      messages.messageCount ++;      
      NotificationHelper.indicateUnread(sender.getImageUrl(), chatMessage.content);        
    }    
    return chatMessage;
  }
  
  /**
   * Own messages never change the unread counter or notify.
   */
  public ChatMessage addSelfMessage(CharSequence content) {
    ChatMessage message = new ChatMessage(1, Session.getInstance().me, content, 0);
    messages.add(message);
    return message;
  }

  public ChatMessage addSystemMessage(CharSequence content) {
    ChatMessage message = new ChatMessage(0, null, content, 0);
    messages.add(message);
    return message;
  }

  @Override
  public void fireDataStateChanged() {
    monitorHelper.fireDataStateChanged();
  }
  
  public Drawable getDefaultDrawable() {
    return null;
  }
  
  public String getImageUrl() {
    return null;
  }

  public CharSequence getSubtitle() {
    return null;
  }
  public abstract String getTimeLabel();
  public abstract String getTitle();
  public boolean isChatActive() {
    return chatActive;
  }
  public abstract boolean isGrayScaled();
  @Override
  public void registerMonitor(DataStateListener listener) {
    monitorHelper.registerMonitor(listener);
  }

  /**
   * Switching to inactive leaves the counter as it is; only activation clears it.
   */
  public void setChatActive(boolean chatActive) {
    this.chatActive = chatActive;
    if (chatActive) {
      messages.messageCount = 0;        
    }
  }
  @Override
  public void unregisterMonitor(DataStateListener listener) {
    monitorHelper.unregisterMonitor(listener);
  }
}
