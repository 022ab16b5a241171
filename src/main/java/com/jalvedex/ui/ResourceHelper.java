/*
 * Supplies the UI's text, images and view trees from code and classpath assets rather than from
 * Android resource XML. Strings come from a fixed key-to-English table that the static block fills
 * once. Images are either built in code, loaded as nine-patch PNGs or loaded as plain PNGs under
 * /assets/drawables, and decoded bitmaps go into a shared cache. layout builds named view
 * hierarchies and registers each child's view id through myId, which hands out increasing integers
 * from a static map. id only reads that map, so it finds a name only after a layout call or myId
 * with creation on has registered it; failed lookups are reported through
 * ButtonDialog.Builder.error and yield null, 0 or the key itself.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Every member is static, so the string table, the id registry and the bitmap cache are shared by
 * all callers in the process.
 */
public class ResourceHelper
{
  /**
   * Key-to-text table read by string(). Only the static initializer fills it. Several keys map to
   * the same text (tapchat and messages, moment and momentago), and some values hold %s
   * placeholders for the caller to format.
   */
  private static final HashMap<String, String> stringTable = new HashMap();
  /**
   * Names that drawable() builds in code instead of loading from assets. This list is checked
   * before ninePatchNames, so a name listed here never reaches the asset loader.
   */
  private static final List<String> customDrawableNames = Arrays.asList(new String[] { "friendtop", "line", "title", "title2", "grouptop", "circle", "bubble_self", "bubble_friend" });

  /**
   * Names that bitmap() and drawable() load as name.9.png and treat as nine-patch images, with
   * their padding decoded. Every other name outside the custom list is read as name.png.
   */
  private static final List<String> ninePatchNames = Arrays.asList(new String[] { "hori_btn_hover_left", "hori_btn_hover_right", "hori_btn_hover", "hori_btn_left", "hori_btn_right", "hori_btn", "toast_bg", "alert_button", "alert_button_pressed", "alert_button_selected", "dialog_bg", "dialog_title_bg", "message_title_bg", "message_body_bg" });

  /**
   * Registry from name to view id, shared by all layout() calls. A name keeps its first id for the
   * life of the class, so every view built under that name, in any layout, gets the same id.
   */
  private static final HashMap<String, Integer> idMap = new HashMap();
  /**
   * The next id myId assigns. It only grows, starting at 32: the first new name gets 32, the
   * second 33, and so on. Ids are never reused or removed.
   */
  private static int nextId = 32;
  /**
   * Decoded bitmaps keyed by name, checked before any asset is read. Nine-patch entries are stored
   * together with their padding Rect.
   */
  private static final BitmapCache bitmapCache = new BitmapCache(50);

  /**
   * Runs once when the class is first used, so the table is complete before any string() lookup
   * can read it.
   */
  static
  {
    stringTable.put("managemember", "Manage group members");
    stringTable.put("login_fail", "Logging in failed");
    stringTable.put("uploading", "Uploading...");
    stringTable.put("accept", "Accept");
    stringTable.put("score", "Score:");
    stringTable.put("badformat", " bad format");
    stringTable.put("pass_empty_tip", "Password can not be empty.");
    stringTable.put("base_conlost", "Connection lost, try relogging in...");
    stringTable.put("fromlocal", "Send photo from local file");
    stringTable.put("state_busy", "Busy");
    stringTable.put("info", "Info");
    stringTable.put("quitgame", "Do you want to quit the game?");
    stringTable.put("disallow", "Disallow");
    stringTable.put("help", "Help");
    stringTable.put("createnew", "New");
    stringTable.put("search", "Search");
    stringTable.put("im_delete_confirm", "Are you sure to delete this instant messeger?");
    stringTable.put("friend_chatgroup", "Chat groups");
    stringTable.put("friend_logout", "Log out");
    stringTable.put("accept_roomrule", "You must accept the chatroom rules");
    stringTable.put("sms_friends", "Send SMS/MMS");
    stringTable.put("avatarbar_items_load_fail", "Failed to load avatar items");
    stringTable.put("base_camera_postsend", "Send to friends and post");
    stringTable.put("startdown", "Start downloading...");
    stringTable.put("takephoto", "Photo");
    stringTable.put("tapchat", "Tap here to chat");
    stringTable.put("loading", "Loading");
    stringTable.put("base_tryconnect", "Can not connect to server. Do you want to try again?");
    stringTable.put("base_status_busy", "is busy. You can send free messages.");
    stringTable.put("done", "Done");
    stringTable.put("state_idle", "Idle");
    stringTable.put("base_menu_games", "Games");
    stringTable.put("web_hp_papaya", "Papaya Photos");
    stringTable.put("create", "Create");
    stringTable.put("web_hp_title", "Change Homepage Picture");
    stringTable.put("homepage", "View homepage");
    stringTable.put("name_empty_tip", "Username can not be empty.");
    stringTable.put("edit_friends", "Edit Contact");
    stringTable.put("alert_button_ok", "OK");
    stringTable.put("base_changephone", "This phone number is already papaya member,you cannot change to this number");
    stringTable.put("aim", "AIM");
    stringTable.put("base_status_offline", " is not online.");
    stringTable.put("month", "month");
    stringTable.put("privateon", "On");
    stringTable.put("base_no", "No");
    stringTable.put("web_selector_title", "Please select");
    stringTable.put("web_camera_menu_save", "Save and Close");
    stringTable.put("base_kickout", " is kicked out.");
    stringTable.put("gameleft", " left");
    stringTable.put("showall", "Show all");
    stringTable.put("dayago", "day ago");
    stringTable.put("chatroom", "Chatroom");
    stringTable.put("selectcountry", "Select Country");
    stringTable.put("hourago", "h ago");
    stringTable.put("base_yes", "Yes");
    stringTable.put("gtalk", "Google talk");
    stringTable.put("moment", "a moment ago");
    stringTable.put("web_up_photo_pictures", "Photo from Pictures");
    stringTable.put("kick_confirm", "Are you sure to KICK");
    stringTable.put("block", "Block");
    stringTable.put("base_exit_confirm", "Are you sure to exit Papaya?");
    stringTable.put("web_camera_menu_restart", "Capture another");
    stringTable.put("base_entry_clear", "Clear Cache");
    stringTable.put("messages", "Tap here to chat");
    stringTable.put("downfinish", "Download finished");
    stringTable.put("base_notify_mailtip", "You have new Papaya mails");
    stringTable.put("base_fpapaya", "You can go to \"Get free papayas\" to learn how to earn free credits.");
    stringTable.put("fail_to_upload_photo", "Failed to upload your photo");
    stringTable.put("web_up_photo_camera", "Photo from Camera");
    stringTable.put("leave", "Leave");
    stringTable.put("window_title", "IM/VOIP");
    stringTable.put("delete", "Delete");
    stringTable.put("avatarbar_empty", "Empty");
    stringTable.put("base_title_notlogin", "Logging in...");
    stringTable.put("me", "Me");
    stringTable.put("createtable", "Name for the new game table");
    stringTable.put("note", "Note");
    stringTable.put("base_notlogin", "Old phone/password can not login");
    stringTable.put("yahoo", "Yahoo Messenger");
    stringTable.put("member", "Member");
    stringTable.put("loginim", "Go");
    stringTable.put("group_delete_member", "Delete Members");
    stringTable.put("base_menu_invite", "Invite");
    stringTable.put("addim", "Add IM");
    stringTable.put("Papayafriends", "Papaya friends");
    stringTable.put("hour", "hour");
    stringTable.put("base_cancel", "Cancel");
    stringTable.put("base_actsend", "Activation code has been sent to ");
    stringTable.put("web_default_title", "Untitled");
    stringTable.put("addimuser", "Name:");
    stringTable.put("momentago", "a moment ago");
    stringTable.put("base_menu_imchat", "Friend/IM");
    stringTable.put("privatechat", "Private chat");
    stringTable.put("base_failreason", "Login failed due to incorrect Papaya ID/password");
    stringTable.put("base_actmore", "You cannot send more activation code");
    stringTable.put("retry", "Retry");
    stringTable.put("ago", "ago");
    stringTable.put("web_loading", "Loading...");
    stringTable.put("warning", "Warning");
    stringTable.put("noPapayafriends", "Non-Papaya friends");
    stringTable.put("kick", "Kick");
    stringTable.put("users", "Users");
    stringTable.put("base_reconnect", "Reconnecting...");
    stringTable.put("unblock", "Unblock");
    stringTable.put("base_actmatch", "Activation code does not match");
    stringTable.put("logoff_confirm", "Are you sure to log off?");
    stringTable.put("addimpass", "Password:");
    stringTable.put("base_folder_name", "PNews");
    stringTable.put("disband", "Disband");
    stringTable.put("friendim", "Friend / IM");
    stringTable.put("close", "Close");
    stringTable.put("click_to_view", "Click to view ");
    stringTable.put("base_notify_pmail", "Papaya mail");
    // Leading space and a single %s placeholder are part of the value. The caller must format it.
    stringTable.put("base_enter", " %s entered");
    stringTable.put("base_newcontact", "New contact");
    stringTable.put("chat_addphonebook", "Add from phonebook");
    stringTable.put("chattingnow", "Chatting now");
    stringTable.put("msn", "MSN");
    stringTable.put("base_entry_wait", "Please wait...");
    stringTable.put("base_failreason1", "The Papaya ID is not activated.");
    stringTable.put("web_hp_camera", "Photo from Camera");
    stringTable.put("base_failreason2", "The Papaya ID doesn't exist");
    stringTable.put("chatgroup", "Chatgroup");
    stringTable.put("base_camera_posthome", "Post as home picture");
    stringTable.put("web_login_top_title", "Login");
    stringTable.put("web_hp_pictures", "Photo from Pictures");
    stringTable.put("base_exit", "exited");
    stringTable.put("base_menu_more", "More");
    stringTable.put("minago", "min ago");
    stringTable.put("web_login_sub_title", "Login");
    stringTable.put("web_updating", "Updating...");
    stringTable.put("group_disband_confirm", "Are you sure to DISBAND this chatgroup");
    stringTable.put("disbandgroup", "Disband");
    stringTable.put("day", "day");
    stringTable.put("privateoff", "Off");
    stringTable.put("web_up_photo_title", "Upload Photo");
    stringTable.put("fromcamera", "Send photo from camera");
    stringTable.put("countrycode", "Internationl country code");
    stringTable.put("reject", "Reject");
    stringTable.put("friend_login", "Logging in");
    stringTable.put("allow", "Allow");
    // Two %s placeholders, filled in order by whoever formats the string.
    stringTable.put("invitesplay", "%s invites you to play %s");
    stringTable.put("base_login", "Logging in...");
    stringTable.put("editgroup", "Edit group profile");
    stringTable.put("currently", "currently");
    stringTable.put("icq", "ICQ");
    stringTable.put("state_online", "Online");
    stringTable.put("base_camera_post", "Post");
    stringTable.put("privateoff_info", "You have closed all the private chat");
    stringTable.put("minute", "minute");
    stringTable.put("onlineonly", "Online only");
    stringTable.put("signin", "Sign in");
    stringTable.put("base_connect", "Connecting...");
    stringTable.put("base_status_online", " is online. You can send free messages.");
    stringTable.put("base_changefail", "Change phonenumber failed");
    stringTable.put("base_menu_circle", "Circle");
    stringTable.put("unknow", "[Unknown]");
    // Holds one %s placeholder for the caller to format.
    stringTable.put("group_block_tip", "You will no longer receive any new messages from %s and will appear offline to other members after you block it.");

    stringTable.put("sentphoto", "Sent a photo. ");
    stringTable.put("friend_chatroom", "Chat rooms");
    stringTable.put("privateon_info", "You have opened all the private chat");
    stringTable.put("error", "Error");
    stringTable.put("groupmember", "Users");
    stringTable.put("base_ok", "OK");
    stringTable.put("gameinvite", "Game invitation");
    stringTable.put("manage_group", "Manage Chatgroup");
    stringTable.put("manage_member", "Manage Members");
    stringTable.put("fail_load_page", "Failed to finish your request!");
    stringTable.put("base_reward", "500 papayas were added to your account. You can use it to purchase clothes for your avatar or play the games.");
    stringTable.put("base_numexist", "New phonenumber exists");
    stringTable.put("group_invite_friends", "Invite Friends");
    stringTable.put("call_friends", "Call Mobile");
    stringTable.put("base_loginfail", "Login Failed");
    stringTable.put("monthago", "mon ago");
    stringTable.put("base_menu_home", "Home");
    stringTable.put("administrator", "Administrator");
    stringTable.put("base_meout", "You have been kicked out.");
    // The key equals its own text, so a lookup returns the same string the missing-key fallback
    // would, except that no error is reported.
    stringTable.put("Sending your photo...", "Sending your photo...");
  }

  // Loads a bitmap from the bundled assets; nine-patch images fill ninePatchRect with their padding.
  public static Bitmap bitmap(String name, Rect ninePatchRect)
  {
    Bitmap image = null;
    // Membership in ninePatchNames decides the path, not the file on disk. A nine-patch name is
    // read only as name.9.png, and any other name only as name.png.
    if (ninePatchNames.contains(name)) {
      // The caller's Rect, which may be null, is passed to the cache lookup together with the
      // name.
      image = bitmapCache.get(name, ninePatchRect);
      if (image == null) {
        Rect paddingRect = ninePatchRect;
        // BitmapFactory needs a Rect to write nine-patch padding into. When the caller gives none,
        // a scratch Rect preset to -1 on every side is used, which is also the value BitmapFactory
        // leaves when an image has no padding.
        if (paddingRect == null) paddingRect = new Rect(-1, -1, -1, -1);
        // Resolved as a classpath resource from the root through this class. For example, toast_bg
        // becomes /assets/drawables/toast_bg.9.png.
        java.io.InputStream input = ResourceHelper.class.getResourceAsStream("/assets/drawables/" + name + ".9.png");
        // Decoding with a padding Rect fills that Rect from the image's nine-patch data. The same
        // Rect object is then cached beside the bitmap.
        image = BitmapFactory.decodeStream(input, paddingRect, null);
        // The stream is closed whether or not decoding succeeded, before the result is checked.
        FileUtils.close(input);
        // Only successful decodes are cached, so a missing or unreadable file is tried again from
        // the classpath on every call.
        if (image != null)
          bitmapCache.put(name, image, paddingRect);
      }
      // The failure is reported with the name, but the method still returns null. drawable()
      // checks for that null.
      if (image == null)
        ButtonDialog.Builder.error("Failed to get 9-patch image: %s", new Object[] { name });
    }
    else {
      // Plain images are cached by name alone, with no padding involved.
      image = bitmapCache.get(name);
      if (image == null) {
        java.io.InputStream input = ResourceHelper.class.getResourceAsStream("/assets/drawables/" + name + ".png");
        image = BitmapFactory.decodeStream(input);
        FileUtils.close(input);

        if (image != null) {
          bitmapCache.put(name, image);
        }
      }
      if (image == null) {
        // A new Exception is created here and passed with the message, so the report carries the
        // call stack at this point, unlike the nine-patch branch.
        ButtonDialog.Builder.error(new Exception(), "Failed to get image: " + name);
      }
    }

    // Null when the asset is missing or could not be decoded.
    return image;
  }

  /**
   * The context argument is ignored. The result is the same as drawable(name).
   */
  public static Drawable drawable(Context context, String name)
  {
    return drawable(name);
  }

  /**
   * Resolves a name in three tiers: code-built shapes and colors, nine-patch assets wrapped in
   * NinePatchDrawable, and plain PNG assets wrapped in BitmapDrawable. Each call creates a new
   * Drawable, but drawables for the same asset can wrap one cached Bitmap.
   */
  public static Drawable drawable(String name)
  {
    Drawable drawable = null;
    // Any exception thrown while building or decoding is caught and reported, and drawable stays
    // null.
    try
    {
      if (customDrawableNames.contains(name)) {
        if ("friendtop".equals(name)) {
          // Three-stop vertical gradient going from light at the top to darker at the bottom. The
          // countrycode layout uses it as its top bar background.
          drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#d7dbe4"), Color.parseColor("#c5c8cf"), Color.parseColor("#b4b6bb") });
        }
        else
        {
          if ("line".equals(name)) {
            // Flat grey used for the one-pixel splitter and for list dividers in layout().
            drawable = new ColorDrawable(Color.parseColor("#BDBABD"));
          }
          else {
            if ("title".equals(name)) {
              // Orange-toned gradient that the title layout places behind its title text.
              drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#f5c31e"), Color.parseColor("#dd9917"), Color.parseColor("#c26b0f") });
            }
            else
            {
              if ("grouptop".equals(name)) {
                drawable = new ColorDrawable(Color.parseColor("#E8E7E4"));
              }
              else {
                if ("circle".equals(name)) {
                  // Red oval with no size of its own, so it fills whatever bounds the host view
                  // gives it.
                  GradientDrawable shape = new GradientDrawable();
                  shape.setShape(GradientDrawable.OVAL);
                  shape.setColor(Color.RED);
                  drawable = shape;
                }
                else
                {
                  if ("bubble_self".equals(name)) {
                    // The self and friend bubbles use the same constructor call and differ only in
                    // their three color stops.
                    drawable = new RoundedDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#befae7"), Color.parseColor("#a7ffce"), Color.parseColor("#7af2b0") });
                  }
                  else if ("bubble_friend".equals(name)) {
                    drawable = new RoundedDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { Color.parseColor("#f9fdc0"), Color.parseColor("#efffa7"), Color.parseColor("#e3f27a") });
                  }
                  else
                  {
                    // Reached for a name that is in customDrawableNames but has no branch above.
                    // drawable stays null, so the null report below also fires.
                    ButtonDialog.Builder.error("unknown customized drawable: %s", new Object[] { name });
                  }
                }
              }
            }
          }
        }
      }
      else if (ninePatchNames.contains(name)) {
        // A new Rect for each call, preset to -1, is passed to bitmap() to receive the padding. It
        // is then handed to the NinePatchDrawable, so the view's padding comes from the image.
        Rect rect = new Rect(-1, -1, -1, -1);
        Bitmap image = bitmap(name, rect);
        if (image != null) {
          // getNinePatchChunk returns the stretch data decoded from the .9.png. The name is passed
          // as the drawable's source name.
          drawable = new NinePatchDrawable(image, image.getNinePatchChunk(), rect, name);
        }
      }
      else
      {
        // Only names outside both lists get here. A null Rect means no padding is read, and
        // bitmap() loads the name as name.png.
        Bitmap bitmap = bitmap(name, null);
        // The constructor without Resources does not set the display's target density on the
        // drawable.
        if (bitmap != null)
          drawable = new BitmapDrawable(bitmap);
      }
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.error("Failed to create drawable: %s. %s", new Object[] { name, e });
    }
    // This check comes after the catch, so a single failure can produce two reports: the caught
    // exception and then this one.
    if (drawable == null) {
      ButtonDialog.Builder.error(new Exception(), "no drawable for " + name);
    }
    // May be null. layout() passes the result straight to view setters.
    return drawable;
  }

  /**
   * Read-only lookup. A name not yet registered by layout() or by myId(name, true) is reported and
   * returns 0, and no id is assigned. For example, id("messagelist") before any imchat layout is
   * built gives 0.
   */
  public static int id(String name)
  {
    return myId(name, false);
  }

  /**
   * Builds a new view tree on every call, matched by name, with no XML inflation and no view
   * caching. Child ids come from myId with creation on, so the first build registers them and
   * later builds reuse them.
   */
  public static View layout(Context context, String name)
  {
    ViewGroup view = null;
    if ("list_dialog".equals(name)) {
      ListView listView = new ListView(context);
      // Registering the id here is what lets a later id("list_dialog_listview") find this list.
      listView.setId(myId("list_dialog_listview"));
      // A transparent cache hint stops the list from painting a solid color behind its rows while
      // scrolling.
      listView.setCacheColorHint(Color.TRANSPARENT);
      listView.setDivider(context.getResources().getDrawable(android.R.drawable.divider_horizontal_bright));
      listView.setVerticalScrollBarEnabled(true);

      view = listView;
    } else if ("list_item_3_part".equals(name)) {
      LinearLayout v = new LinearLayout(context);
      v.setMinimumHeight(UiHelper.dpToPx(v.getContext(), UiHelper.dpToPx(24)));
      v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      ImageView icon = new ImageView(context);
      // The header, content and accessory ids are shared with the inverse variant, so the same
      // id() lookups work on rows built from either one.
      icon.setId(myId("list_item_3_header"));
      icon.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dpToPx(icon.getContext(), UiHelper.dpToPx(48)), UiHelper.dpToPx(icon.getContext(), UiHelper.dpToPx(48))));
      // The icon and the accessory start GONE, so only the text takes up room until a caller makes
      // them visible.
      icon.setVisibility(View.GONE);
      v.addView(icon);

      TextView itemContent = new TextView(context);
      itemContent.setId(myId("list_item_3_content"));
      itemContent.setTextAppearance(context, android.R.style.TextAppearance_Medium);
      itemContent.setGravity(Gravity.CENTER_VERTICAL);
      // Marquee truncation is set only in this variant; the inverse variant leaves ellipsizing
      // off.
      itemContent.setEllipsize(TextUtils.TruncateAt.MARQUEE);
      itemContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      v.addView(itemContent);

      ImageButton accessoryButton = new ImageButton(context);
      accessoryButton.setId(myId("list_item_3_accessory"));
      LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      accessoryParams.gravity = Gravity.RIGHT;
      accessoryButton.setLayoutParams(accessoryParams);
      accessoryButton.setVisibility(View.GONE);
      v.addView(accessoryButton);

      view = v;
    }
    else if ("list_item_3_part_inverse".equals(name)) {
      // Same three children as list_item_3_part, but with inverse text appearance, no marquee, and
      // no layout params on the row, so the parent supplies them.
      LinearLayout v = new LinearLayout(context);
      v.setMinimumHeight(UiHelper.dpToPx(v.getContext(), UiHelper.dpToPx(24)));

      ImageView icon = new ImageView(context);
      icon.setId(myId("list_item_3_header"));
      icon.setLayoutParams(new LinearLayout.LayoutParams(UiHelper.dpToPx(icon.getContext(), UiHelper.dpToPx(48)), UiHelper.dpToPx(icon.getContext(), UiHelper.dpToPx(48))));
      icon.setVisibility(View.GONE);
      v.addView(icon);

      TextView itemContent = new TextView(context);
      itemContent.setId(myId("list_item_3_content"));
      itemContent.setTextAppearance(context, android.R.style.TextAppearance_Medium_Inverse);
      itemContent.setGravity(Gravity.CENTER_VERTICAL);
      itemContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      v.addView(itemContent);

      ImageButton accessoryButton = new ImageButton(context);
      accessoryButton.setId(myId("list_item_3_accessory"));
      LinearLayout.LayoutParams accessoryParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
      accessoryParams.gravity = Gravity.RIGHT;
      accessoryButton.setLayoutParams(accessoryParams);
      accessoryButton.setVisibility(View.GONE);
      v.addView(accessoryButton);

      view = v;
    } else if ("multilayout".equals(name)) {
      FrameLayout layout = new FrameLayout(context);
      layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      // The minimum width is set on the frame, and the editor inside matches its parent's width,
      // so the editor is at least that wide.
      layout.setMinimumWidth(UiHelper.dpToPx(context, UiHelper.dpToPx(200)));

      EditText editText = new EditText(context);
      editText.setId(myId("multitext"));
      editText.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.FILL));

      // Eight lines serve both as the fixed height and as the cap, so the box stays eight lines
      // tall and scrolls past that.
      editText.setLines(8);
      editText.setMaxLines(8);
      editText.setTextAppearance(context, android.R.style.TextAppearance_Medium);
      // Text starts at the top-left instead of being centered vertically, which is an EditText's
      // usual default gravity.
      editText.setGravity(Gravity.TOP | Gravity.LEFT);

      layout.addView(editText);

      view = layout;
    }
    else if ("title".equals(name)) {
      LinearLayout title = new LinearLayout(context);
      title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      title.setOrientation(LinearLayout.VERTICAL);
      // The container and its text view get separate ids, so callers can look up either one with
      // id().
      title.setId(myId("title"));

      TextView titleText = new TextView(context);
      titleText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(titleText.getContext(), UiHelper.dpToPx(24))));
      titleText.setTextSize(13.0F);
      // Uses the code-built orange gradient from drawable("title"), not an asset file.
      titleText.setBackgroundDrawable(drawable("title"));
      titleText.setTextColor(Color.WHITE);
      titleText.setGravity(Gravity.CENTER);
      titleText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
      titleText.setId(myId("title_text"));

      title.addView(titleText);
      // The title text is hidden when built, so only the one-pixel splitter shows until a caller
      // makes the text visible.
      titleText.setVisibility(View.GONE);

      View splitterView = new View(context);
      // The height of 1 is in raw pixels, not dp.
      splitterView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
      splitterView.setBackgroundDrawable(drawable(context, "line"));
      splitterView.setId(myId("splitter"));
      title.addView(splitterView);

      view = title;
    }
    else if ("webbase".equals(name)) {
      // webbase and webdialog are both empty RelativeLayouts and differ only in height: match
      // parent versus wrap content.
      view = new RelativeLayout(context);
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      view.setId(myId("webbase"));
    }
    else if ("webdialog".equals(name)) {
      view = new RelativeLayout(context);
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      view.setId(myId("webdialog"));
    }
    else if ("countrycode".equals(name)) {
      LinearLayout v = new LinearLayout(context);
      v.setOrientation(LinearLayout.VERTICAL);
      v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      LinearLayout topBar = new LinearLayout(context);
      topBar.setOrientation(LinearLayout.HORIZONTAL);
      topBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(topBar.getContext(), UiHelper.dpToPx(51))));
      topBar.setBackgroundDrawable(drawable(context, "friendtop"));

      v.addView(topBar);

      EditText searchText = new EditText(context);
      searchText.setId(myId("searchname"));
      LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(UiHelper.dpToPx(searchText.getContext(), UiHelper.dpToPx(120)), UiHelper.dpToPx(searchText.getContext(), UiHelper.dpToPx(40)));
      // Weight 1 gives the search field all the bar's leftover width beyond its base width, which
      // pushes the two buttons to the right edge.
      searchParams.weight = 1.0F;
      searchParams.gravity = Gravity.CENTER_VERTICAL;
      searchText.setLayoutParams(searchParams);
      // setHeight takes pixels and fixes the view's height, apart from the height given in the
      // layout params.
      searchText.setHeight(40);
      searchText.setTextSize(16.0F);

      topBar.addView(searchText);

      ImageButton searchButton = new ImageButton(context, null, android.R.attr.buttonStyleSmall);
      searchButton.setId(myId("searchbtn"));
      // searchbtn is in neither list, so it is loaded from searchbtn.png.
      searchButton.setImageDrawable(drawable("searchbtn"));
      LinearLayout.LayoutParams searchBtnParams = new LinearLayout.LayoutParams(UiHelper.dpToPx(36), UiHelper.dpToPx(36));
      searchBtnParams.gravity = Gravity.CENTER_VERTICAL;
      searchButton.setLayoutParams(searchBtnParams);

      topBar.addView(searchButton);

      Button cancelButton = new Button(context, null, android.R.attr.buttonStyleSmall);
      cancelButton.setId(myId("cancelbtn"));
      LinearLayout.LayoutParams cancelBtnParams = new LinearLayout.LayoutParams(UiHelper.dpToPx(60), ViewGroup.LayoutParams.WRAP_CONTENT);
      cancelBtnParams.gravity = Gravity.CENTER_VERTICAL;
      cancelButton.setLayoutParams(cancelBtnParams);
      cancelButton.setText("Cancel");

      topBar.addView(cancelButton);

      ListView countriesList = new ListView(context);
      countriesList.setId(myId("countries"));
      countriesList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      // The same grey drawable as the title splitter, used here as the list divider.
      countriesList.setDivider(drawable(context, "line"));

      v.addView(countriesList);

      view = v;
    } else if ("friend".equals(name)) {
      LinearLayout v = new LinearLayout(context);
      v.setOrientation(LinearLayout.VERTICAL);
      v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      ExpandableListView friendListView = new ExpandableListView(context);
      friendListView.setId(myId("friendlist"));
      friendListView.setDivider(drawable("line"));
      friendListView.setBackgroundColor(Color.WHITE);
      // The cache hint matches the white background, so rows keep that color while the list
      // scrolls.
      friendListView.setCacheColorHint(Color.WHITE);
      v.addView(friendListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      view = v;
    } else if ("imchat".equals(name)) {
      LinearLayout v = new LinearLayout(context);
      v.setOrientation(LinearLayout.VERTICAL);
      v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

      CardPager topBar = new CardPager(context);
      topBar.setId(myId("chat_top"));
      v.addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(51)));

      ListView messageList = new ListView(context);
      messageList.setId(myId("messagelist"));
      // Normal transcript mode scrolls to new items when the list is already at its end. Stacking
      // from the bottom fills a short conversation upward from the input bar.
      messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
      messageList.setStackFromBottom(true);
      messageList.setDividerHeight(UiHelper.dpToPx(3));
      // A transparent divider with a 3dp height leaves an empty gap between message rows.
      messageList.setDivider(context.getResources().getDrawable(android.R.color.transparent));
      messageList.setBackgroundColor(Color.WHITE);
      messageList.setCacheColorHint(Color.WHITE);

      // Weight 1 makes the list take the height left between the 51dp top bar and the 40dp bottom
      // bar.
      v.addView(messageList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

      LinearLayout bottomBar = new LinearLayout(context);

      EmoticonEditText chatInput = new EmoticonEditText(context);
      chatInput.setId(myId("chatinput"));
      // The hint text comes from the table key tapchat.
      chatInput.setHint(string("tapchat"));
      chatInput.setTextColor(Color.BLACK);
      chatInput.setSingleLine(true);

      // Weight 1 lets the input take all the bar width the emoticon button does not use.
      bottomBar.addView(chatInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));

      ImageButton emoticonBtn = new ImageButton(context);
      emoticonBtn.setId(myId("emoticon_btn"));
      // e0 is a plain asset name, loaded from e0.png.
      emoticonBtn.setImageDrawable(drawable("e0"));
      LinearLayout.LayoutParams emoticonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      emoticonParams.gravity = Gravity.CENTER;
      bottomBar.addView(emoticonBtn, emoticonParams);

      v.addView(bottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(40)));

      view = v;
    } else if ("emoticon_panel".equals(name)) {
      EmoticonGridView emoticonGrid = new EmoticonGridView(context);
      emoticonGrid.setId(myId("emoticon_grid"));
      emoticonGrid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      view = emoticonGrid;
    }
    else if ("picdlgview".equals(name)) {
      // The icon grid of PictureDialog, which sets its columns and adapter itself.
      GridView grid = new GridView(context);
      grid.setId(myId("picdlgview"));
      grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      grid.setPadding(UiHelper.dpToPx(5), UiHelper.dpToPx(5), UiHelper.dpToPx(5), UiHelper.dpToPx(5));
      grid.setHorizontalSpacing(UiHelper.dpToPx(5));
      grid.setVerticalSpacing(UiHelper.dpToPx(5));
      view = grid;
    }
    else if ("newsfeed_dialog".equals(name))
    {
      LinearLayout content = new LinearLayout(context);
      // Padding is given in left, top, right, bottom order: 10, 15, 15 and 10 dp.
      content.setPadding(UiHelper.dpToPx(10), UiHelper.dpToPx(15), UiHelper.dpToPx(15), UiHelper.dpToPx(10));
      content.setOrientation(LinearLayout.HORIZONTAL);

      WebImageView appIcon = new WebImageView(context);
      // Passing true explicitly behaves the same as myId(name): the id is created on the first
      // build.
      appIcon.setId(myId("app_icon", true));
      content.addView(appIcon, new LinearLayout.LayoutParams(UiHelper.dpToPx(45), UiHelper.dpToPx(45)));

      TextView message = new TextView(context);
      message.setId(myId("newsfeed_content", true));
      message.setTextSize(20.0F);
      message.setTextColor(Color.BLACK);
      LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      messageParams.leftMargin = UiHelper.dpToPx(10);
      // Weight 1 gives the message text all the width to the right of the 45dp icon and its 10dp
      // margin.
      messageParams.weight = 1.0F;
      content.addView(message, messageParams);
      view = content;
    }

    // Reached for any name not matched above. The error is reported and null is returned, so
    // callers must handle null.
    if (view == null) {
      ButtonDialog.Builder.error("no layout for %s", new Object[] { name });
    }
    return view;
  }

  public static View layout(LayoutInflater inflater, String name)
  {
    // Only the inflater's context is used.
    return layout(inflater.getContext(), name);
  }

  /**
   * Private shorthand that always creates ids. layout() uses it so that building a view registers
   * that view's ids.
   */
  private static int myId(String name) {
    return myId(name, true);
  }

  // Returns the view id registered for name; when canCreate is set, unknown names get the next free id.
  public static int myId(String name, boolean canCreate) {
    // A name that is already registered always gets back its first id, so repeated calls with the
    // same name are harmless.
    Integer id = idMap.get(name);
    if (id == null) {
      if (canCreate) {
        // Post-increment: the current counter becomes the id and then advances. For example, when
        // nextId is 40, the name gets 40 and nextId becomes 41.
        id = Integer.valueOf(nextId++);
        idMap.put(name, id);
      } else {
        // Without creation, an unknown name is reported and nothing is stored, so a later call
        // with creation on still assigns a fresh id.
        ButtonDialog.Builder.error("no id for %s", new Object[] { name });
      }
    }
    // 0 stands for an unregistered name. It never collides with a real id, because the counter
    // starts at 32 and only grows.
    return id == null ? 0 : id.intValue();
  }

  public static String string(String name) {
    // The table is read only, so lookups never change it.
    String value = stringTable.get(name);
    if (value == null) {
      ButtonDialog.Builder.error("failed to find string for %s", new Object[] { name });
    }
    // A missing key is reported and the key itself is returned as the text. For example,
    // string("nosuchkey") gives "nosuchkey". Placeholders such as %s are left for the caller to
    // format.
    return value == null ? name : value;
  }
}
