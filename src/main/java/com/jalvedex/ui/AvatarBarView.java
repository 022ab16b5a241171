/*
 * Shows a horizontally scrolling bar of avatar item buttons and reports taps to a web view through
 * its avatarbartapped script function. refreshWithCtx resets everything and requests the item
 * list; the list response creates one button and icon request per item; a tap requests the item's
 * uncached link resources. Every request goes through the shared web cache with this view as
 * delegate, and each callback is posted to the handler thread and matched against itemsRequest,
 * iconRequests or pendingRequests. The items, buttons and iconRequests lists share one index per
 * item.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AvatarBarView extends RelativeLayout
  implements View.OnClickListener, UrlRequestTask.Delegate
{
  /**
   * Read from the "flag" key of the item list, reset to -1 by refreshWithCtx, and passed as the
   * second script argument.
   */
  private int flag;
  private String itemsUrl;
  /**
   * Once a list request is made, this is the resolved list URL, used as the base for relative icon
   * and link URIs.
   */
  private URL baseUrl;
  private PapayaWebView webView;
  private UrlRequest itemsRequest;
  private TabScrollView scrollView;
  private PositionedLayout container;
  private ImageView selectionFrame;
  private ProgressBar progressBar;
  private TextView emptyText;
  private JSONObject itemsJson;
  /**
   * Index of the button under the visible selection frame, or -1 when nothing is selected.
   */
  private int selectedIndex;
  /**
   * Item whose link requests are still outstanding, or -1 when no tap is waiting to be reported.
   */
  private int pendingIndex;
  private ArrayList items = new ArrayList();
  private ArrayList buttons = new ArrayList();
  /**
   * A null entry means the icon needs no download or its download has already finished or failed;
   * onClick treats only those buttons as clickable.
   */
  private ArrayList iconRequests = new ArrayList();
  /**
   * Link requests for the most recently tapped item that were not yet in the cache.
   */
  private ArrayList pendingRequests = new ArrayList();

  public AvatarBarView(Context context) {
    super(context);
    setBackgroundColor(UiHelper.color(8881537));
    setupViews(context);
  }

  /**
   * Each request's delegate is removed before the cache drops it, so this view stops getting its
   * callbacks. Resetting pendingIndex keeps a late link response from reporting a tap that has
   * been replaced.
   */
  private void clearImageRequests() {
    WebCache webCache = SocialManager.getInstance().getWebCache();
    for (int i = 0; i < this.pendingRequests.size(); i++) {
      UrlRequest urlRequest = (UrlRequest)this.pendingRequests.get(i);
      if (urlRequest != null) {
        urlRequest.setDelegate(null);
        webCache.removeRequest(urlRequest);
      }
    }
    this.pendingRequests.clear();
    this.pendingIndex = -1;
  }

  private static String jsString(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20 || c == 0x2028 || c == 0x2029) {
        sb.append(String.format("\\u%04x", new Object[] { Integer.valueOf(c) }));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Removes every item button but not the selection frame, which is never stored in buttons.
   * Cancels icon, link and list requests, then scrolls back to the start.
   */
  public final void clearResources() {
    WebCache webCache = SocialManager.getInstance().getWebCache();
    ImageButton button;
    UrlRequest urlRequest;
    for (int i = 0; i < this.buttons.size(); i++) {
      button = (ImageButton)this.buttons.get(i);
      UiHelper.removeFromSuperView(button);
    }
    this.buttons.clear();
    for (int i = 0; i < this.iconRequests.size(); i++) {
      urlRequest = (UrlRequest)this.iconRequests.get(i);
      if (urlRequest != null) {
        urlRequest.setDelegate(null);
        webCache.removeRequest(urlRequest);
      }
    }
    this.iconRequests.clear();
    clearImageRequests();
    this.items.clear();
    if (this.itemsRequest != null) {
      this.itemsRequest.setDelegate(null);
      webCache.removeRequest(this.itemsRequest);
      this.itemsRequest = null;
    }
    this.itemsJson = null;
    this.scrollView.scrollTo(0, 0);
  }

  /**
   * A failed list request shows the load-failure text. A failed icon leaves its button showing the
   * default drawable and disabled, with its slot set to null.
   */
  public final void connectionFailed(final UrlRequestTask task, int code) {
    UiHelper.runInHandlerThread(new Runnable() {
      public final void run() {
        UrlRequest request = task.getRequest();
        ButtonDialog.Builder.dw("failed to finish %s", new Object[] { request });
        if (request == AvatarBarView.this.itemsRequest) {
          AvatarBarView.this.itemsRequest = null;
          AvatarBarView.this.progressBar.setVisibility(View.GONE);
          AvatarBarView.this.emptyText.setText(ResourceHelper.string("avatarbar_items_load_fail"));
          AvatarBarView.this.emptyText.setVisibility(View.VISIBLE);
        } else if (AvatarBarView.this.iconRequests.contains(request)) {
          int index = AvatarBarView.this.iconRequests.indexOf(request);
          AvatarBarView.this.iconRequests.set(index, null);
        } else if (AvatarBarView.this.pendingRequests.contains(request)) {
          // A failed link is dropped; the item is still reported once its last link request is done.
          AvatarBarView.this.connectionFinished(task);
        }
      }
    }
    );
  }

  /**
   * Handles the three request kinds in turn: the item list builds the buttons, an icon fills its
   * button, and the last outstanding link request sends the delayed tap report.
   */
  public final void connectionFinished(final UrlRequestTask task) {
    UiHelper.runInHandlerThread(new Runnable() {
      public final void run() {
        UrlRequest request = task.getRequest();
        if (request == AvatarBarView.this.itemsRequest) {
          AvatarBarView.this.progressBar.setVisibility(View.GONE);
          String content = FileUtils.decodeData(task.getData(), "UTF-8");
          AvatarBarView.this.itemsJson = PhotoSaver.parseJsonObject(content);
          // An empty or unparsable response object adds no items and falls through to the empty
          // text.
          if (AvatarBarView.this.itemsJson.length() > 0) {
            JSONArray itemArray = PhotoSaver.getJsonArray(AvatarBarView.this.itemsJson, "items");
            AvatarBarView.this.flag = PhotoSaver.getJsonInt(AvatarBarView.this.itemsJson, "flag");
            // For example, 14 entries give two items, read from indices 0 to 6 and 7 to 13.
            int itemCount = itemArray.length();
            // each item is stored as seven consecutive entries of the flat array
            for (int i = 0; i < itemCount; i += 7) {
              AvatarBarView.AvatarItem item = new AvatarBarView.AvatarItem();
              item.itemId = PhotoSaver.getJsonInt(itemArray, i);
              item.iconUri = PhotoSaver.getJsonString(itemArray, i + 1);
              item.linkUris = PhotoSaver.getJsonString(itemArray, i + 2);
              item.type = PhotoSaver.getJsonInt(itemArray, i + 3);
              item.valueX = PhotoSaver.getJsonInt(itemArray, i + 4);
              item.valueY = PhotoSaver.getJsonInt(itemArray, i + 5);
              item.extra = PhotoSaver.getJsonInt(itemArray, i + 6);
              AvatarBarView.this.items.add(item);
            }
          }
          int i;
          ImageButton button = null;
          if (AvatarBarView.this.items.isEmpty()) {
            AvatarBarView.this.emptyText.setText(ResourceHelper.string("avatarbar_empty"));
            AvatarBarView.this.emptyText.setVisibility(View.VISIBLE);
          }
          else {
            WebCache webCache = SocialManager.getInstance().getWebCache();
            for (i = 0; i < AvatarBarView.this.items.size(); i++) {
              AvatarBarView.AvatarItem item = (AvatarBarView.AvatarItem)AvatarBarView.this.items.get(i);
              button = new ImageButton(AvatarBarView.this.getContext());
              UrlRequest iconRequest = new UrlRequest();
              iconRequest.setDelegate(AvatarBarView.this);
              // A cached icon is shown at once and its button enabled. Otherwise the default
              // drawable is shown and the button stays disabled until the icon arrives.
              DataSource fd = webCache.fdFromPapayaUri(item.iconUri, AvatarBarView.this.baseUrl, iconRequest);
              Drawable drawable;
              if (fd != null) {
                drawable = UiHelper.drawableFromFD(fd);
                button.setImageDrawable(drawable);
                button.setEnabled(true);
              }
              else {
                drawable = ResourceHelper.drawable(AvatarBarView.this.getContext(), "avatar_item_default");
                button.setImageDrawable(drawable);
                button.setEnabled(false);
              }
              // A request is queued only if the lookup gave it a URL. Otherwise a null is stored
              // so iconRequests stays aligned with buttons.
              if (iconRequest.getUrl() != null) {
                iconRequest.setSaveFile(webCache.cachedFile(iconRequest.getUrl().toString(), false));
                AvatarBarView.this.iconRequests.add(iconRequest);
              }
              else {
                AvatarBarView.this.iconRequests.add(null);
              }
              // Buttons are 54x54 and placed 58 apart with a 3 pixel inset, so item 2 sits at x =
              // 2*58+3 = 119, y = 3.
              PositionedLayout.PositionedLayoutParams buttonParams = new PositionedLayout.PositionedLayoutParams(54, 54, i * 58 + 3, 3);
              button.setLayoutParams(buttonParams);
              button.setOnClickListener(AvatarBarView.this);
              AvatarBarView.this.container.addView(button);
              AvatarBarView.this.buttons.add(button);
            }
            webCache.insertRequests(AvatarBarView.this.iconRequests);
          }
        } else if (AvatarBarView.this.iconRequests.contains(request)) {
          // The icon's index is also its button's index. The downloaded bytes are decoded into a
          // drawable and the button is enabled.
          int index = AvatarBarView.this.iconRequests.indexOf(request);
          AvatarBarView.this.iconRequests.set(index, null);
          ImageButton button = (ImageButton)AvatarBarView.this.buttons.get(index);
          ByteArrayInputStream input = new ByteArrayInputStream(task.getData());
          try {
            Drawable drawable = Drawable.createFromStream(input, "icon");
            button.setImageDrawable(drawable);
          }
          finally {
            FileUtils.close(input);
          }
          button.setEnabled(true);
        } else {
          // Any other request is taken to be a link request. Only when the last one is removed is
          // the tap reported, with all link URIs looked up again in the cache and no new request
          // made.
          AvatarBarView.this.pendingRequests.remove(request);
          if ((AvatarBarView.this.pendingIndex >= 0) && (AvatarBarView.this.pendingRequests.isEmpty())) {
            WebCache webCache = SocialManager.getInstance().getWebCache();
            // The first script argument compares pendingIndex with selectedIndex as they are now,
            // so it reflects a selection change made since the tap.
            AvatarBarView.AvatarItem item = (AvatarBarView.AvatarItem)AvatarBarView.this.items.get(AvatarBarView.this.pendingIndex);
            ArrayList uris = new ArrayList();
            String[] linkUris = item.linkUris.split("~");
            int count = linkUris.length; for (int i = 0; i < count; i++) {
              String uri = linkUris[i];
              String actualUri = webCache.contentUriFromPapayaUri(uri, AvatarBarView.this.baseUrl, null);
              if (actualUri != null) {
                uris.add(actualUri);
              } else {
                ButtonDialog.Builder.dw("should not be null here");
              }
            }
            String iconUri = webCache.contentUriFromPapayaUri(item.iconUri, AvatarBarView.this.baseUrl, null);
            if (iconUri == null) {
              // If the icon is not cached, a relative form of its URI is sent instead.
              iconUri = webCache.relativeUriFromPapayaUri(item.iconUri);
            }
            String realUris = StringUtils.concatStrings("~", (String[])uris.toArray(new String[uris.size()]));
            if (AvatarBarView.this.webView != null) {
              AvatarBarView.this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '%s', '%s', %d, %d, %d, %d)", new Object[] { Integer.valueOf(AvatarBarView.this.pendingIndex == AvatarBarView.this.selectedIndex ? 1 : 0), Integer.valueOf(AvatarBarView.this.flag), Integer.valueOf(item.itemId), AvatarBarView.jsString(realUris), AvatarBarView.jsString(iconUri), Integer.valueOf(item.type), Integer.valueOf(item.valueX), Integer.valueOf(item.valueY), Integer.valueOf(item.extra) }));
            }
          }
        }
      }
    });
  }

  public final int getSelectedIndex() {
    return this.selectedIndex;
  }

  public final PapayaWebView getWebView() {
    return this.webView;
  }

  /**
   * A button whose icon request is still open is ignored. A tap on the button already under the
   * frame (centers within 1 pixel) toggles the frame; a tap on any other button moves the frame
   * there and shows it. For example, the frame starts at 0,0 with 60x60, so its center x of 30
   * equals button 0's 3+27. The first tap on button 0 therefore makes the frame visible without
   * moving it.
   */
  public final void onClick(View view) {
    WebCache webCache = null;
    int index = this.buttons.indexOf(view);
    if (this.iconRequests.get(index) != null) {
      ButtonDialog.Builder.dw("request is not null %d", new Object[] { Integer.valueOf(index) });
    } else {
      ImageButton button = (ImageButton)view;
      PositionedLayout.PositionedLayoutParams frameParams = (PositionedLayout.PositionedLayoutParams)this.selectionFrame.getLayoutParams();
      PositionedLayout.PositionedLayoutParams buttonParams = (PositionedLayout.PositionedLayoutParams)button.getLayoutParams();
      if (Math.abs(frameParams.centerX() - buttonParams.centerX()) < 1.0F) {
        if (this.selectionFrame.getVisibility() == View.VISIBLE) {
          this.selectionFrame.setVisibility(View.INVISIBLE);
        } else {
          this.selectionFrame.setVisibility(View.VISIBLE);
        }
      } else {
        frameParams.setCenter(buttonParams.getCenter());
        this.selectionFrame.setVisibility(View.VISIBLE);
        this.selectionFrame.setLayoutParams(frameParams);
      }
      // The script's first argument is 1 only while this item is shown as selected.
      this.selectedIndex = (this.selectionFrame.getVisibility() == View.VISIBLE ? index : -1);
      // Cancels link fetches left from an earlier tap before new ones are queued.
      clearImageRequests();
      webCache = SocialManager.getInstance().getWebCache();
      ArrayList uris = new ArrayList();
      AvatarItem item = (AvatarItem)this.items.get(index);
      if (item.linkUris != null) {
        String[] linkUris = item.linkUris.split("~");
        int count = linkUris.length;
        for (int j = 0; j < count; j++) {
          UrlRequest request = new UrlRequest();
          request.setDelegate(this);
          String contentUri = webCache.contentUriFromPapayaUri(linkUris[j], this.baseUrl, request);
          if (contentUri != null) {
            uris.add(contentUri);
          } else {
            // A link that is neither cached nor given a URL by the lookup is dropped from the
            // report.
            if (request.getUrl() == null) continue;
            this.pendingRequests.add(request);
          }
        }
      }
      String iconUri = webCache.contentUriFromPapayaUri(item.iconUri, this.baseUrl, null);
      if (iconUri == null) {
        iconUri = webCache.relativeUriFromPapayaUri(item.iconUri);
      }
      // When every link was cached, the tap is reported once with the full "~"-joined list.
      // Otherwise it is reported now with an empty link list and again from connectionFinished
      // after the last download.
      if (this.pendingRequests.isEmpty()) {
        String realUris = StringUtils.concatStrings("~", (String[])uris.toArray(new String[uris.size()]));
        if (this.webView != null)
          this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '%s', '%s', %d, %d, %d, %d)", new Object[] { Integer.valueOf(index == this.selectedIndex ? 1 : 0), Integer.valueOf(this.flag), Integer.valueOf(item.itemId), jsString(realUris), jsString(iconUri), Integer.valueOf(item.type), Integer.valueOf(item.valueX), Integer.valueOf(item.valueY), Integer.valueOf(item.extra) }));
      } else {
        webCache.insertRequests(this.pendingRequests);
        this.pendingIndex = index;
        if (this.webView != null)
          this.webView.callJS(StringUtils.format("avatarbartapped(%d, %d, %d, '', '%s', %d, %d, %d, %d)", new Object[] { Integer.valueOf(index == this.selectedIndex ? 1 : 0), Integer.valueOf(this.flag), Integer.valueOf(item.itemId), jsString(iconUri), Integer.valueOf(item.type), Integer.valueOf(item.valueX), Integer.valueOf(item.valueY), Integer.valueOf(item.extra) }));
      }
    }
  }

  /**
   * Hides the frame, spinner and empty text and clears all state before reading "items_url" from
   * ctx. A missing key shows the empty text. A key that cannot be made into a URL makes no request
   * and leaves all three views hidden.
   */
  public final void refreshWithCtx(JSONObject ctx, URL url) {
    this.baseUrl = url;
    this.selectionFrame.setVisibility(View.GONE);
    this.progressBar.setVisibility(View.GONE);
    this.emptyText.setVisibility(View.GONE);
    this.emptyText.setText(ResourceHelper.string("avatarbar_empty"));
    this.selectedIndex = (this.flag = -1);
    clearResources();
    this.itemsUrl = PhotoSaver.getJsonString(ctx, "items_url");
    if (this.itemsUrl != null) {
      WebCache webCache = SocialManager.getInstance().getWebCache();
      this.baseUrl = PhotoSaver.createURL(this.itemsUrl, url);
      if (this.baseUrl != null) {
        this.itemsRequest = new UrlRequest(this.baseUrl, false);
        this.itemsRequest.setConnectionType(1);
        this.itemsRequest.setDelegate(this);
        webCache.insertRequest(this.itemsRequest);
        this.progressBar.setVisibility(View.VISIBLE);
      }
    } else {
      this.emptyText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Brings the button's left edge to the start of the scroll view. The index must be a valid
   * button index, or the list lookup throws.
   */
  public final void scrollToItem(int index, boolean animate) {
    ImageButton button = (ImageButton)this.buttons.get(index);
    PositionedLayout.PositionedLayoutParams layoutParams = (PositionedLayout.PositionedLayoutParams)button.getLayoutParams();
    if (!animate)
      this.scrollView.scrollTo((int)layoutParams.x, 0);
    else
      this.scrollView.smoothScrollTo((int)layoutParams.x, 0);
  }

  /**
   * Deselects only when the same index is given without animation, and selects a different index
   * only with animation. The other two cases do nothing. No script call is made here.
   */
  public final void selectButton(int index, boolean animated) {
    if (this.selectedIndex == index) {
      if (!animated) {
        this.selectedIndex = -1;
        this.selectionFrame.setVisibility(View.GONE);
      }
    } else if (animated) {
      ImageButton button = (ImageButton)this.buttons.get(index);
      PositionedLayout.setCenter(this.selectionFrame, PositionedLayout.getCenter(button.getLayoutParams()));
      this.selectionFrame.setVisibility(View.VISIBLE);
      this.selectedIndex = index;
      scrollToItem(index, true);
    }
  }

  /**
   * Stores the index only; the selection frame is not moved or shown.
   */
  public final void setSelectedIndex(int index)
  {
    this.selectedIndex = index;
  }
  public final void setWebView(PapayaWebView webView) {
    this.webView = webView;
  }
  /**
   * The scroll view fills the bar, and the spinner and empty text are layered over it. The
   * container's wrap-content width lets buttons placed at growing x positions extend the scroll
   * range. The 60x60 selection frame is the container's first child and is kept across refreshes.
   */
  public final void setupViews(Context context) {
    this.scrollView = new TabScrollView(context);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    this.scrollView.setLayoutParams(layoutParams);
    this.scrollView.setHorizontalScrollBarEnabled(true);
    addView(this.scrollView);
    this.progressBar = new ProgressBar(context);
    layoutParams = new RelativeLayout.LayoutParams(50, LayoutParams.MATCH_PARENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    this.progressBar.setLayoutParams(layoutParams);
    this.progressBar.setIndeterminate(true);
    addView(this.progressBar);
    this.progressBar.setVisibility(View.GONE);
    this.emptyText = new TextView(context);
    layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    this.emptyText.setLayoutParams(layoutParams);
    this.emptyText.setGravity(Gravity.CENTER);
    this.emptyText.setText(ResourceHelper.string("avatarbar_empty"));
    this.emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24.0F);
    this.emptyText.setVisibility(View.GONE);
    addView(this.emptyText);
    this.container = new PositionedLayout(context);
    this.scrollView.addView(this.container, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    this.selectionFrame = new ImageView(context);
    this.selectionFrame.setImageDrawable(ResourceHelper.drawable(getContext(), "avatar_selected"));
    this.selectionFrame.setLayoutParams(new PositionedLayout.PositionedLayoutParams(60, 60, 0, 0));
    this.container.addView(this.selectionFrame);
  }

  /**
   * Holds one item's seven list values in response order. linkUris holds several URIs separated by
   * "~".
   */
  public final class AvatarItem
  {
    int itemId;
    String iconUri;
    String linkUris;
    int type;
    int valueX;
    int valueY;
    int extra;

    public AvatarItem()
    {
    }
  }
}
