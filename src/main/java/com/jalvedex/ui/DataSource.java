/*
 * Names an input source that is either a file or a bundled asset read from the classpath under
 * "/assets/", and opens a stream for it. Each open method logs and returns null instead of
 * throwing. The caller owns the returned stream and must close it.
 */
package com.jalvedex.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public final class DataSource
{
  private File file;
  private String bundleName;
  private boolean fromBundle;

  public DataSource(File file)
  {
    this.file = file;
    this.fromBundle = false;
  }

  public DataSource(String bundleName)
  {
    this.bundleName = bundleName;
    this.fromBundle = true;
  }

  public final InputStream openBundleInput()
  {
    // Calling this on a file-based source logs and returns null.
    if ((!this.fromBundle) || (this.bundleName == null))
    {
      ButtonDialog.Builder.dw("not an bundle fd");
      return null;
    }
    try
    {
      // Resolves through SocialManager's class, so the asset must be packaged on that class
      // loader's path.
      InputStream input = SocialManager.class.getResourceAsStream("/assets/" + this.bundleName);
      if (input == null)
        ButtonDialog.Builder.dw("Failed to find bundle resource: %s", this.bundleName);
      return input;
    }
    catch (Exception e)
    {
      ButtonDialog.Builder.dw(e, "Failed to openBundleInput %s", this.bundleName);
    }
    return null;
  }

  public final InputStream openFileInput()
  {
    if ((this.fromBundle) || (this.file == null))
    {
      ButtonDialog.Builder.dw("not a valid file fd");
      return null;
    }
    try
    {
      return new FileInputStream(this.file);
    }
    catch (FileNotFoundException e)
    {
      ButtonDialog.Builder.dw(e, "failed to open input");
    }
    return null;
  }

  public final InputStream openInput()
  {
    if (this.fromBundle)
      return openBundleInput();
    return openFileInput();
  }
}
