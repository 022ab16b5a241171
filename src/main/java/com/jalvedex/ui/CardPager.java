/*
 * Shows one chat contact at a time as an image with a title and subtitle, with left and right
 * buttons that step through the session's chat list. Two CardPage views sit in a ViewSwitcher, and
 * frontPage always names the child on screen. onClick swaps the front and back references, fills
 * the new front page through refreshWithCard, then animates it in. refreshWithCard also records
 * the current contact, whose position in the list drives both the next click and which buttons are
 * visible. The delegate, if one is set, is told of each switch.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

public final class CardPager extends LinearLayout implements
    View.OnClickListener {

  /**
   * Each set pairs a fade with a horizontal slide measured in multiples of the page's own width.
   * The next pair moves content leftward and the prev pair moves it rightward.
   */
  private AnimationSet    nextInAnimation;
  private AnimationSet    nextOutAnimation;
  private AnimationSet    prevInAnimation;
  private AnimationSet    prevOutAnimation;
  private CardSwitchListener delegate;
  private CardPage        frontPage;
  private CardPage        backPage;
  private ImageButton     nextButton;
  private ImageButton     prevButton;
  /**
   * The contact last passed to refreshWithCard, possibly null. onClick looks up its index to find
   * the neighbouring contact.
   */
  private ChatContact     currentCard;
  private ViewSwitcher    switcher;

  /**
   * One card face: a fixed-size image on the left, and a column of title over subtitle that takes
   * the remaining width through its weight of 1.
   */
  final class CardPage extends LinearLayout {
    public WebImageView image;
    public TextView     titleView;
    public TextView     subtitleView;

    public CardPage (Context context) {
      super(context);

      setOrientation(LinearLayout.HORIZONTAL);
      image = new WebImageView(context);
      image.setRoundedCorner(true);
      LayoutParams imageParams = new LayoutParams(
          UiHelper.rp(50), UiHelper.rp(50));
      image.setLayoutParams(imageParams);
      image.setScaleType(ImageView.ScaleType.FIT_CENTER);
      addView(image);

      LinearLayout textColumn = new LinearLayout(context);
      textColumn.setOrientation(LinearLayout.VERTICAL);
      textColumn.setPadding(UiHelper.rp(3), 0, 0, 0);

      titleView = new TextView(context);
      titleView.setTextSize(16.0F);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
      titleView.setTextColor(Color.WHITE);
      titleView.setPadding(0, 0, UiHelper.rp(6), 0);
      textColumn.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT));

      subtitleView = new TextView(context);
      textColumn
          .addView(subtitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

      addView(textColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0F));
    }
  }

  public interface CardSwitchListener {
    void onCardSwitched (ChatContact contact);
  }

  public CardPager (Context context) {
    super(context);
    setOrientation(LinearLayout.HORIZONTAL);
    setMinimumHeight(UiHelper.rp(51));
    setBackgroundColor(Color.parseColor("#4d4d4d"));

    prevButton = new ImageButton(context);
    prevButton.setImageDrawable(ResourceHelper.drawable("left_down"));
    prevButton.setScaleType(ImageView.ScaleType.CENTER);
    LinearLayout.LayoutParams prevParams = new LinearLayout.LayoutParams(UiHelper.rp(28), LayoutParams.MATCH_PARENT);
    prevParams.gravity = Gravity.CENTER_VERTICAL;
    prevParams.rightMargin = UiHelper.rp(6);
    addView(prevButton, prevParams);
    prevButton.setBackgroundColor(Color.TRANSPARENT);
    prevButton.setOnClickListener(this);
    // Weight 1 lets the switcher take the width between the two 28-unit buttons.
    this.switcher = new ViewSwitcher(context);
    addView(this.switcher, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0F));
    this.frontPage = new CardPage(context);
    this.backPage = new CardPage(context);
    // With exactly two children, showNext and showPrevious both toggle between them because
    // ViewAnimator wraps the index, so the page swap in onClick works in either direction. The
    // first child added is the one displayed at first, which matches frontPage.
    this.switcher.addView(this.frontPage);
    this.switcher.addView(this.backPage);
    AlphaAnimation nextInFade = new AlphaAnimation(0.0F, 1.0F);
    // Slides in from one page width to the right (1.0 of self) to its rest position while fading
    // in. It is paired with nextOut, which leaves to the left.
    TranslateAnimation nextInSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
    // true makes the set share its interpolator with both children, and the duration and
    // interpolator set on the set apply to both.
    this.nextInAnimation = new AnimationSet(true);
    this.nextInAnimation.addAnimation(nextInFade);
    this.nextInAnimation.addAnimation(nextInSlide);
    this.nextInAnimation.setDuration(667L);
    this.nextInAnimation.setInterpolator(context,
        android.R.anim.accelerate_decelerate_interpolator);
    AlphaAnimation nextOutFade = new AlphaAnimation(1.0F, 0.0F);
    TranslateAnimation nextOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
    this.nextOutAnimation = new AnimationSet(true);
    this.nextOutAnimation.addAnimation(nextOutFade);
    this.nextOutAnimation.addAnimation(nextOutSlide);
    this.nextOutAnimation.setDuration(667L);
    this.nextOutAnimation.setInterpolator(context,
        android.R.anim.accelerate_decelerate_interpolator);
    AlphaAnimation prevInFade = new AlphaAnimation(0.0F, 1.0F);
    // Mirror of the next pair: the new page comes in from the left while the old page exits to the
    // right.
    TranslateAnimation prevInSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
    this.prevInAnimation = new AnimationSet(true);
    this.prevInAnimation.addAnimation(prevInFade);
    this.prevInAnimation.addAnimation(prevInSlide);
    this.prevInAnimation.setDuration(667L);
    this.prevInAnimation.setInterpolator(context,
        android.R.anim.accelerate_decelerate_interpolator);
    AlphaAnimation prevOutFade = new AlphaAnimation(1.0F, 0.0F);
    TranslateAnimation prevOutSlide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F);
    this.prevOutAnimation = new AnimationSet(true);
    this.prevOutAnimation.addAnimation(prevOutFade);
    this.prevOutAnimation.addAnimation(prevOutSlide);
    this.prevOutAnimation.setDuration(667L);
    this.prevOutAnimation.setInterpolator(context,
        android.R.anim.accelerate_decelerate_interpolator);
    this.nextButton = new ImageButton(context);
    this.nextButton.setImageDrawable(ResourceHelper.drawable("right_down"));
    this.nextButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
    this.nextButton.setBackgroundColor(Color.TRANSPARENT);
    LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(UiHelper.rp(28), LayoutParams.MATCH_PARENT);
    nextParams.gravity = Gravity.CENTER_VERTICAL;
    nextParams.leftMargin = UiHelper.rp(6);
    addView(this.nextButton, nextParams);
    this.nextButton.setOnClickListener(this);
  }

  public final CardSwitchListener getDelegate () {
    return this.delegate;
  }

  @Override
  public final void onClick (View view) {
    ChattingNowGroup chats = Session.getInstance().chats;
    // Position of the displayed contact in the shared list; both branches step from it.
    int index = chats.indexOf(this.currentCard);
    if (view == this.prevButton) {
      // Index 0 has no previous contact, so the click does nothing.
      if (index > 0) {
        // Swap first so that frontPage names the hidden child. refreshWithCard writes into
        // frontPage, and without the swap it would overwrite the page that is about to animate
        // out.
        CardPage page = this.backPage;
        this.backPage = this.frontPage;
        this.frontPage = page;

        ChatContact contact = chats.get(index - 1);
        refreshWithCard(contact);
        // The animations are set on every click because the same switcher plays both directions.
        this.switcher.setInAnimation(this.prevInAnimation);
        this.switcher.setOutAnimation(this.prevOutAnimation);
        this.switcher.showPrevious();
        // The listener is called after the new card is filled and the switch has started.
        if (this.delegate != null)
          this.delegate.onCardSwitched(contact);
      }
    } else if (view == this.nextButton) {
      // Example: with 3 contacts and the current one at 1, index becomes 2, which passes the
      // check, so contact 2 is shown. At 2 it becomes 3 and nothing happens.
      index += 1;
      if ((index >= 0) && (index < chats.size())) {
        CardPage page = this.backPage;
        this.backPage = this.frontPage;
        this.frontPage = page;

        ChatContact contact = chats
            .get(index);
        refreshWithCard(contact);
        this.switcher.setInAnimation(this.nextInAnimation);
        this.switcher.setOutAnimation(this.nextOutAnimation);
        this.switcher.showNext();
        if (this.delegate != null)
          this.delegate.onCardSwitched(contact);
      }
    }
  }

  public final void refreshWithCard (ChatContact contact) {
    // Fills whichever page frontPage names, so an outside call updates the visible page at once
    // with no animation. A null contact clears the texts, the default drawable and the URL, and
    // turns grayscale off.
    this.currentCard = contact;
    CardPage page = this.frontPage;
    page.titleView
        .setText((contact == null) ? null
            : contact.getTitle());
    page.subtitleView
        .setText((contact == null) ? null
            : contact.getSubtitle());
    page.image
        .setDefaultDrawable((contact == null) ? null
            : contact.getDefaultDrawable());
    page.image.setImageUrl((contact == null) ? null
        : contact.getImageUrl());
    page.image.setGrayScaled((contact != null)
        && (contact.isGrayScaled()));
    ChattingNowGroup chats = Session.getInstance().chats;
    // Example with 3 contacts: index 0 hides prev and shows next, and index 2 shows prev and hides
    // next. INVISIBLE keeps the buttons' space, so the switcher's width does not change.
    int index = chats.indexOf(contact);
    this.prevButton.setVisibility((index > 0) ? View.VISIBLE : View.INVISIBLE);
    this.nextButton.setVisibility((index < chats.size() - 1) ? View.VISIBLE : View.INVISIBLE);
  }

  public final void setDelegate (CardSwitchListener delegate) {
    this.delegate = delegate;
  }
}
