package com.jalvedex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AvatarView extends WebImageView
{
  private int userId;

  public AvatarView(Context context, int userId)
  {
    super(context);
    Drawable defaultDrawable = ResourceHelper.drawable("avatar_default");
    setDefaultDrawable(defaultDrawable);
    setUserID(userId);
  }

  /**
   * Ids of 0 or below have no avatar URL, and the view falls back to its default drawable.
   */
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
    // The URL is reset only when the id actually changes, so setting the same id does not reload
    // the image.
    if (userId != this.userId)
    {
      String url = composeImageUrl(userId);
      setImageUrl(url);
    }
    this.userId = userId;
  }
}
