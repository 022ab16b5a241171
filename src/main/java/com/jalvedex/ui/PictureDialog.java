/*
 * Shows a grid of icons listed in a JSON config and reports the tapped one to a web page by
 * calling a JavaScript function. Icons already in the web cache load at once; others are
 * requested, shown as spinners, and filled in when the request callbacks run on the handler
 * thread. The icons and pendingRequests lists run in parallel with one slot per icon, and dismiss
 * detaches outstanding requests and empties both.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PictureDialog extends ButtonDialog implements View.OnClickListener, UrlRequestTask.Delegate {
  private PapayaWebView page;
  private JSONObject config;
  /**
   * Indexed by grid position, in step with pendingRequests. A slot holds either a loaded Drawable
   * with a null request, or a null icon with its pending UrlRequest; a failed load leaves both
   * null.
   */
  private ArrayList icons = new ArrayList();
  private ArrayList pendingRequests = new ArrayList();
  private int iconWidth;
  private int iconHeight;
  private IconAdapter adapter;
  private GridView grid;

  final class IconAdapter extends BaseAdapter {
    private Context context;

    public IconAdapter(Context context) {
      this.context = context;
    }

    @Override
    public int getCount() {
      return icons.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Drawable icon = (Drawable) icons.get(position);
      View view = null;

      // A spinner appears only while a request is pending. A failed load, with both slots null,
      // falls through to a button with no image that can still be tapped.
      if (icon == null && pendingRequests.get(position) != null) {
        if (convertView != null && convertView instanceof ProgressBar) {
          view = convertView;
        } else {
          ProgressBar spinner = new ProgressBar(context);
          spinner.setLayoutParams(new AbsListView.LayoutParams(iconWidth,
              iconHeight));
          view = spinner;
        }
      } else {
        ImageButton imageButton;
        if (convertView != null && convertView instanceof ImageButton) {
          imageButton = (ImageButton) convertView;
        } else {
          imageButton = new ImageButton(context);
          imageButton.setLayoutParams(new AbsListView.LayoutParams(iconWidth,
              iconHeight));
          imageButton.setAdjustViewBounds(false);
          imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
          imageButton.setOnClickListener(PictureDialog.this);
        }
        // recycled buttons must point at the position they now show
        imageButton.setTag(Integer.valueOf(position));
        view = imageButton;
        imageButton.setImageDrawable(icon);
      }
      return view;
    }
  }

  public PictureDialog(Context context, PapayaWebView page, String json) {
    super(context);
    this.page = page;

    config = PhotoSaver.parseJsonObject(json);
    if (config != null) {
      // Cell size falls back to 120 by 60 when the config lacks width or height.
      iconWidth = PhotoSaver.getJsonInt(config, "width", 120);
      iconHeight = PhotoSaver.getJsonInt(config, "height", 60);
      final JSONArray array = PhotoSaver.getJsonArray(config, "icons");

      WebCache cache = SocialManager.getInstance().getWebCache();
      if (array != null) {
        for (int i = 0; i < array.length(); i++) {
          String iconURL = PhotoSaver.getJsonString(array, i);
          UrlRequest request = new UrlRequest();
          request.setDelegate(this);
          // A non-null DataSource means the cache can supply the icon now. Otherwise the request
          // is queued and this dialog, as its delegate, hears back later.
          DataSource ds = cache.fdFromPapayaUri(iconURL, this.page.getPapayaURL(),
              request);
          if (ds != null) {
            Drawable icon = UiHelper.drawableFromFD(ds);
            icons.add(icon);
            pendingRequests.add(null);
          } else {
            icons.add(null);
            pendingRequests.add(request);
            cache.appendRequest(request);
          }
        }
      }
    }
    // Columns are iconWidth wide, auto-fitted and stretched to fill the row. With no parsable
    // config the grid is empty and only the close button is useful.
    grid = (GridView) ResourceHelper.layout(getContext(), "picdlgview");
    grid.setNumColumns(GridView.AUTO_FIT);
    grid.setColumnWidth(iconWidth);
    grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    adapter = new IconAdapter(context);
    grid.setAdapter(adapter);
    setView(grid);
    setButton(DialogInterface.BUTTON_POSITIVE,
        ResourceHelper.string("close"), null);
  }

  @Override
  public void connectionFailed(final UrlRequestTask connection, int error) {
    UiHelper.runInHandlerThread(new Runnable() {
      @Override
      public void run() {
        // The slot is found by the request object, since the callback carries no index. A result
        // of -1, as after dismiss has cleared the lists, means the result is ignored.
        int position = pendingRequests.indexOf(connection.getRequest());
        if (position != -1) {
          // Clearing the request without setting an icon turns the spinner into an empty button.
          pendingRequests.set(position, null);
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  @Override
  public void connectionFinished(final UrlRequestTask connection) {
    UiHelper.runInHandlerThread(new Runnable() {
      @Override
      public void run() {
        int position = pendingRequests.indexOf(connection.getRequest());
        if (position != -1) {
          pendingRequests.set(position, null);
          // The stream is closed in the finally block even if decoding throws.
          ByteArrayInputStream stream = new ByteArrayInputStream(connection.getData());
          try {
            Drawable icon = Drawable.createFromStream(stream, "icon");
            icons.set(position, icon);
            adapter.notifyDataSetChanged();
          } finally {
            FileUtils.close(stream);
          }
        }
      }
    });
  }

  /**
   * Removes every pending request from the cache and unhooks this dialog as its delegate.
   * Callbacks that were already posted then find -1 in the cleared list.
   */
  @Override
  public void dismiss() {
    WebCache cache = SocialManager.getInstance().getWebCache();
    for (Iterator iter = pendingRequests.iterator(); iter.hasNext();) {
      UrlRequest request = (UrlRequest) iter.next();
      if (request != null) {
        cache.removeRequest(request);
        request.setDelegate(null);
      }
    }
    pendingRequests.clear();
    icons.clear();
    super.dismiss();
  }

  /**
   * The tag set in getView gives the position. For action "pick", position 2 and a cached content
   * URI u, the page runs pick(2, 'u'); without a cached URI the original icon URL is passed. The
   * dialog closes after any tap, even with no action.
   */
  @Override
  public void onClick(View view) {
    String action = PhotoSaver.getJsonString(config, "action");
    if (action != null) {
      JSONArray array = PhotoSaver.getJsonArray(config, "icons");
      int position = ((Integer) view.getTag()).intValue();
      String iconURL = PhotoSaver.getJsonString(array, position);

      WebCache cache = SocialManager.getInstance().getWebCache();
      String internalURL = cache.contentUriFromPapayaUri(iconURL,
          page.getPapayaURL(), null);

      page.callJS(StringUtils.format("%s(%d, '%s')", action, position,
          internalURL != null ? internalURL : iconURL));
    }
    dismiss();
  }
}
