package com.jalvedex.ui;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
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
  public int sendTime;
  public String pictureId;

  /**
   * Builds 43 tags: 15 text emoticons (e0 to e14), 27 "[~n~]" tags for n from 0 to 26 (e15 to
   * e41), and a final "[~pic~]" that maps to "photo".
   */
  static
  {
    String[] arrayOfString = new String[15];
    arrayOfString[0] = ":)";
    arrayOfString[1] = ":D";
    arrayOfString[2] = ":p";
    arrayOfString[3] = ":(";
    arrayOfString[4] = ":'(";
    arrayOfString[5] = "|-)";
    arrayOfString[6] = ":@";
    arrayOfString[7] = ":s";
    arrayOfString[8] = ":o";
    arrayOfString[9] = ":$";
    arrayOfString[10] = "(y)";
    arrayOfString[11] = "(n)";
    arrayOfString[12] = "(h)";
    arrayOfString[13] = "8o|";
    arrayOfString[14] = "(l)";
    emoticonCodes = arrayOfString;
    emoticonTags = new ArrayList(42);
    emoticonNames = new HashMap(42);
    emoticonPattern = null;
    for (int i = 0; i < emoticonCodes.length; i++)
    {
      emoticonTags.add(emoticonCodes[i]);
      emoticonNames.put(emoticonCodes[i], "e" + i);
    }
    // Remaining slots up to 42 use the "[~n~]" tag form
    for (int k = emoticonCodes.length; k < 42; k++)
    {
      String localString = "[~" + (k - emoticonCodes.length) + "~]";
      emoticonTags.add(localString);
      emoticonNames.put(localString, "e" + k);
    }
    emoticonTags.add("[~pic~]");
    emoticonNames.put("[~pic~]", "photo");
  }

  public ChatMessage()
  {
  }

  public ChatMessage(int paramInt1, ChatContact paramChatContact, CharSequence paramCharSequence, int paramInt2)
  {
    this.type = paramInt1;
    this.sender = paramChatContact;
    this.sendTime = paramInt2;
    // Only String content gets a speaker prefix and emoticon parsing; other CharSequences, such as
    // ones already spanned, are stored unchanged.
    if ((paramCharSequence instanceof String))
    {
      String localObject;
      if (paramInt1 == 1)
        localObject = "Me: ";
      else if (paramInt1 == 2)
        localObject = paramChatContact.getTitle() + ": ";
      else
        localObject = null;
      // A picture message shows placeholder text whose last tag, "[~pic~]", renders as the photo
      // icon.
      this.pictureId = parseUri((String)paramCharSequence);
      String str1;
      if (this.pictureId != null)
        str1 = "Just sent a picture " + (String)emoticonTags.get(-1 + emoticonTags.size()) + ". Please tap to view it.";
      else
        str1 = (String)paramCharSequence;
      this.content = parseEmoticon(str1, localObject);
      return;
    }
    this.content = paramCharSequence;
  }

  /**
   * Built lazily on first parse. Its 43 alternatives must match the 43 tag entries, and the
   * quoting keeps characters such as ")" and "|" literal.
   */
  private static void buildPattern()
  {
    StringBuilder localStringBuilder = new StringBuilder(168);
    localStringBuilder.append('(');
    int i = 0;
    while (i < 43)
    {
      String str = Pattern.quote(getEmoticonString(i));
      localStringBuilder.append(str);
      if (i < 42)
        localStringBuilder.append('|');
      i++;
    }
    localStringBuilder.append(')');
    String str2 = localStringBuilder.toString();
    Pattern localPattern = Pattern.compile(str2);
    emoticonPattern = localPattern;
  }

  public static String getEmoticonString(int paramInt)
  {
    return (String)emoticonTags.get(paramInt);
  }

  public static CharSequence parseEmoticon(String paramString)
  {
    return parseEmoticon(paramString, null);
  }

  public static CharSequence parseEmoticon(String paramString1, String paramString2)
  {
    if (paramString1 == null)
      return null;
    if (emoticonPattern == null)
      buildPattern();
    String str1;
    if (paramString2 != null)
      str1 = paramString2 + paramString1;
    else
      str1 = paramString1;
    SpannableString localSpannableString = new SpannableString(str1);
    Matcher localMatcher = emoticonPattern.matcher(str1);
    // Every match becomes a 16x16 image span over the tag's characters; the text itself is kept
    // underneath.
    while (localMatcher.find())
    {
      String str3 = localMatcher.group();
      String str4 = (String)emoticonNames.get(str3);
      Drawable localDrawable = ResourceHelper.drawable(str4);
      int i = UiHelper.rp(16);
      int j = UiHelper.rp(16);
      localDrawable.setBounds(0, 0, i, j);
      ImageSpan localImageSpan = new ImageSpan(localDrawable, 1);
      int k = localMatcher.start();
      int m = localMatcher.end();
      localSpannableString.setSpan(localImageSpan, k, m, 33);
    }
    return localSpannableString;
  }

  public static String parseUri(String paramString)
  {
    String str = null;
    // For "[Picture abc]" this returns "abc": the text from index 9 up to the first ']', trimmed.
    // Without a ']' it returns null.
    if (paramString.startsWith("[Picture "))
    {
      int i = paramString.indexOf(93);
      if (i != -1)
        str = paramString.substring(9, i).trim();
    }
    return str;
  }
}
