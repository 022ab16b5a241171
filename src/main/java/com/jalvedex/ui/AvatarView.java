/*
 * Avatar image view whose image URL is derived from a user id, with a default drawable preset.
 */
package com.jalvedex.ui;

import android.content.Context;

public final class AvatarView extends WebImageView
{
  private int userId;

  public AvatarView(Context context, int userId)
  {
    super(context);
    setDefaultDrawable(ResourceHelper.drawable("avatar_default"));
    setUserID(userId);
  }

  public static String composeImageUrl(int userId)
  {
    String url = null;
    if (userId > 0)
      url = "getavatarhead?uid=" + userId;
    return url;
  }

  public final int getUserID()
  {
    return this.userId;
  }

  public final void setUserID(int userId)
  {
    // Only a changed id reloads the URL; the field starts at 0, so constructing with id 0 sets no
    // URL.
    if (userId != this.userId)
    {
      setImageUrl(composeImageUrl(userId));
    }
    this.userId = userId;
  }
}
