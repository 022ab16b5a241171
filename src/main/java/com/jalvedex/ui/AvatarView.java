package com.jalvedex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AvatarView extends WebImageView
{
  private int userId;

  public AvatarView(Context paramContext, int paramInt)
  {
    super(paramContext);
    Drawable localDrawable = ResourceHelper.drawable("avatar_default");
    setDefaultDrawable(localDrawable);
    setUserID(paramInt);
  }

  /**
   * Ids of 0 or below have no avatar URL, and the view falls back to its default drawable.
   */
  public static String composeImageUrl(int paramInt)
  {
    String str = null;
    if (paramInt > 0)
      str = "getavatarhead?uid=" + paramInt;
    return str;
  }

  public final int getUserID()
  {
    return this.userId;
  }

  public final void setUserID(int paramInt)
  {
    // The URL is reset only when the id actually changes, so setting the same id does not reload
    // the image.
    if (paramInt != this.userId)
    {
      String str = composeImageUrl(paramInt);
      setImageUrl(str);
    }
    this.userId = paramInt;
  }
}
