/*
 * Holds one chat message and turns its text into a spannable in which emoticon codes and tags are
 * drawn as image spans. A static table maps 43 textual tokens to drawable names, and the regex
 * that finds them is built lazily from that table on the first parse. Messages built from a String
 * get a speaker prefix chosen by type. A "[Picture ...]" text is replaced by a notice that carries
 * the picture tag.
 */
package com.jalvedex.ui;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ChatMessage
{
  private static String[] emoticonCodes;
  private static ArrayList emoticonTags;
  private static HashMap emoticonNames;
  private static Pattern emoticonPattern;
  public int type;
  public ChatContact sender;
  public CharSequence content;
  public int appId;
  public String pictureId;

  static
  {
    emoticonCodes = new String[15];
    emoticonCodes[0] = ":)";
    emoticonCodes[1] = ":D";
    emoticonCodes[2] = ":p";
    emoticonCodes[3] = ":(";
    emoticonCodes[4] = ":'(";
    emoticonCodes[5] = "|-)";
    emoticonCodes[6] = ":@";
    emoticonCodes[7] = ":s";
    emoticonCodes[8] = ":o";
    emoticonCodes[9] = ":$";
    emoticonCodes[10] = "(y)";
    emoticonCodes[11] = "(n)";
    emoticonCodes[12] = "(h)";
    emoticonCodes[13] = "8o|";
    emoticonCodes[14] = "(l)";
    emoticonTags = new ArrayList(42);
    emoticonNames = new HashMap(42);
    emoticonPattern = null;
    // Each short code at index i maps to drawable name "e" + i, so ":)" becomes "e0".
    for (int i = 0; i < emoticonCodes.length; i++)
    {
      emoticonTags.add(emoticonCodes[i]);
      emoticonNames.put(emoticonCodes[i], "e" + i);
    }
    // Remaining slots up to 42 use the "[~n~]" tag form
    for (int k = emoticonCodes.length; k < 42; k++)
    {
      // Slots 15 to 41 get tags numbered from zero: k = 15 gives "[~0~]" mapped to "e15", and k =
      // 41 gives "[~26~]" mapped to "e41".
      String tag = "[~" + (k - emoticonCodes.length) + "~]";
      emoticonTags.add(tag);
      emoticonNames.put(tag, "e" + k);
    }
    // The picture tag is added last, at index 42; the constructor reads it as the final list
    // entry.
    emoticonTags.add("[~pic~]");
    emoticonNames.put("[~pic~]", "photo");
  }

  public ChatMessage()
  {
  }

  public ChatMessage(int type, ChatContact sender, CharSequence content, int appId)
  {
    this.type = type;
    this.sender = sender;
    this.appId = appId;
    // Only String content is prefixed and parsed; any other CharSequence is stored as given. Type
    // 1 gets "Me: ", type 2 the sender's title, and other types no prefix.
    if ((content instanceof String))
    {
      String speaker;
      if (type == 1)
        speaker = "Me: ";
      else if (type == 2)
        speaker = sender.getTitle() + ": ";
      else
        speaker = null;
      // A picture reference replaces the text, so the notice's "[~pic~]" tag later renders as the
      // photo image.
      this.pictureId = parseUri((String)content);
      String text;
      if (this.pictureId != null)
        text = "Just sent a picture " + emoticonTags.get(emoticonTags.size() - 1) + ". Please tap to view it.";
      else
        text = (String)content;
      this.content = parseEmoticon(text, speaker);
      return;
    }
    this.content = content;
  }

  private static void buildPattern()
  {
    StringBuilder regex = new StringBuilder(168);
    regex.append('(');
    int i = 0;
    while (i < 43)
    {
      regex.append(Pattern.quote(getEmoticonString(i)));
      // Covers all 43 tags (indices 0 to 42) as quoted literals joined by '|', with no separator
      // after the last.
      if (i < 42)
        regex.append('|');
      i++;
    }
    regex.append(')');
    emoticonPattern = Pattern.compile(regex.toString());
  }

  public static String getEmoticonString(int index)
  {
    return (String)emoticonTags.get(index);
  }

  public static CharSequence parseEmoticon(String text)
  {
    return parseEmoticon(text, null);
  }

  public static CharSequence parseEmoticon(String text, String prefix)
  {
    if (text == null)
      return null;
    if (emoticonPattern == null)
      buildPattern();
    String fullText;
    if (prefix != null)
      fullText = prefix + text;
    else
      fullText = text;
    // The prefix is part of the spanned text, so any emoticon inside a sender title is also turned
    // into an image.
    SpannableString spannable = new SpannableString(fullText);
    Matcher matcher = emoticonPattern.matcher(fullText);
    while (matcher.find())
    {
      String tag = matcher.group();
      String drawableName = (String)emoticonNames.get(tag);
      Drawable drawable = ResourceHelper.drawable(drawableName);
      drawable.setBounds(0, 0, UiHelper.rp(16), UiHelper.rp(16));
      ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
      // Each match gets an image span over exactly its characters; unmatched text stays plain.
      spannable.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spannable;
  }

  public static String parseUri(String text)
  {
    String uri = null;
    if (text.startsWith("[Picture "))
    {
      int end = text.indexOf(']');
      // "[Picture " is 9 characters long, so "[Picture abc]" yields "abc"; with no ']' the result
      // stays null.
      if (end != -1)
        uri = text.substring(9, end).trim();
    }
    return uri;
  }
}
