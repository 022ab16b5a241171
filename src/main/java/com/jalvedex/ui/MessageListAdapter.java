/*
 * Shows the messages of one chat contact as a list with three row layouts, chosen by each
 * message's type, and reacts when a message is tapped. refreshWithCard swaps in the contact and
 * redraws; with no contact the list is empty. Tapping a message that has a picture opens the
 * picture in a dialog. Tapping any other message looks up an invite link for its app id and opens
 * it outside the app.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

public final class MessageListAdapter extends PausableAdapter implements AdapterView.OnItemClickListener {
    /**
     * Contact whose messages are shown; null means an empty list.
     */
    private ChatContact card;
    private Context context;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public final int getCount() {
        return this.card == null ? 0 : this.card.messages.size();
    }

    public final Object getItem(int position) {
        return this.card == null ? null : this.card.messages.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    /**
     * Uses the message type as the view type, so a recycled row reaches getView with a matching
     * class; types must lie between 0 and 2 to fit getViewTypeCount.
     */
    public final int getItemViewType(int position) {
        return this.card == null ? 0 : ((ChatMessage) this.card.messages.get(position)).type;
    }

    /**
     * Each case casts convertView to its own row class, which relies on the view-type matching
     * above. Type 0 is plain text, type 1 adds the sender's picture, and type 2 adds the sender's
     * picture and the app's icon.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        ChatMessage chatMessage = (ChatMessage) this.card.messages.get(position);
        switch (chatMessage.type) {
            case 0:
                IndentedTextView textView;
                if (convertView == null) {
                    textView = new IndentedTextView(this.context);
                } else {
                    textView = (IndentedTextView) convertView;
                }
                textView.setText(chatMessage.content);
                return textView;
            case 1:
                PictureBubbleView pictureBubbleView;
                if (convertView == null) {
                    pictureBubbleView = new PictureBubbleView(this.context);
                } else {
                    pictureBubbleView = (PictureBubbleView) convertView;
                }
                pictureBubbleView.imageView.setImageUrl(chatMessage.sender.getImageUrl());
                pictureBubbleView.messageText.setText(chatMessage.content);
                return pictureBubbleView;
            case 2:
                ChatBubbleView chatBubbleView;
                if (convertView == null) {
                    chatBubbleView = new ChatBubbleView(this.context);
                } else {
                    chatBubbleView = (ChatBubbleView) convertView;
                }
                chatBubbleView.trailingIconView.setImageUrl(chatMessage.sender.getImageUrl());
                chatBubbleView.messageText.setText(chatMessage.content);
                chatBubbleView.appIconView.setApp(chatMessage.appId);
                return chatBubbleView;
            // An unknown type is logged and convertView is returned as given.
            default:
                ButtonDialog.Builder.e("Unknown message type: %d", chatMessage.type);
                return convertView;
        }
    }

    public final int getViewTypeCount() {
        return 3;
    }

    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        ChatMessage chatMessage = (ChatMessage) this.card.messages.get(position);
        String invite = null;
        // A message with a picture shows it in a dialog; otherwise its appId is used as the key
        // for an invite link.
        if (chatMessage.pictureId != null) {
            WebImageView webImageView = new WebImageView(this.context);
            webImageView.setImageUrl(chatMessage.pictureId);
            webImageView.setDefaultDrawable(this.context.getResources().getDrawable(android.R.drawable.progress_indeterminate_horizontal));
            new ButtonDialog.Builder(this.context).setView(webImageView).setTitle(null).create().show();
        } else {
            // Nothing opens when no invite is stored for the app id.
            invite = Session.getInstance().invites.get(chatMessage.appId);
            if (invite != null) {
                UiHelper.openExternal(this.context, invite);
            }
        }
        ButtonDialog.Builder.dw("tapped msg: %d, %s", chatMessage.type, chatMessage.pictureId);
    }

    public final void refreshWithCard(ChatContact card) {
        // Passing null empties the list.
        this.card = card;
        notifyDataSetChanged();
    }
}
