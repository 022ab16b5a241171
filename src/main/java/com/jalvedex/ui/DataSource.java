package com.jalvedex.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads either a bundled asset or a plain file, chosen by which constructor was used.
 */
public final class DataSource
{
  private File file;
  private String bundleName;
  private boolean fromBundle;

  public DataSource(File paramFile)
  {
    this.file = paramFile;
    this.fromBundle = false;
  }

  public DataSource(String paramString)
  {
    this.bundleName = paramString;
    this.fromBundle = true;
  }

  public final InputStream openBundleInput()
  {
    if ((!this.fromBundle) || (this.bundleName == null))
    {
      ButtonDialog.Builder.dw("not an bundle fd");
      return null;
    }
    try
    {
      Class localClass = SocialManager.class;
      // Loaded as a classpath resource under /assets/ through SocialManager's class loader; this
      // returns null when the resource is absent.
      String str2 = "/assets/" + this.bundleName;
      InputStream localInputStream = localClass.getResourceAsStream(str2);
      if (localInputStream == null)
        ButtonDialog.Builder.dw("Failed to find bundle resource: %s", this.bundleName);
      return localInputStream;
    }
    catch (Exception localException)
    {
      ButtonDialog.Builder.dw(localException, "Failed to openBundleInput %s", this.bundleName);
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
      FileInputStream localFileInputStream = new FileInputStream(this.file);
      return localFileInputStream;
    }
    catch (FileNotFoundException localFileNotFoundException)
    {
      ButtonDialog.Builder.dw(localFileNotFoundException, "failed to open input");
    }
    return null;
  }

  /**
   * Each call opens a new stream, and the caller owns and must close it. It returns null on any
   * failure.
   */
  public final InputStream openInput()
  {
    if (this.fromBundle)
      return openBundleInput();
    return openFileInput();
  }
}
