package com.jalvedex.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Shows one chat contact at a time and steps through Session chats with prev and next buttons,
 * animating between two pages that swap roles.
 */
public final class CardPager extends LinearLayout implements
    View.OnClickListener {

  private AnimationSet    nextInAnimation;
  private AnimationSet    nextOutAnimation;
  private AnimationSet    prevInAnimation;
  private AnimationSet    prevOutAnimation;
  private CardSwitchListener delegate;
  private CardPage        frontPage;
  private CardPage        backPage;
  private ImageButton     nextButton;
  private ImageButton     prevButton;
  private ChatContact     currentCard;
  private ViewSwitcher    switcher;

  /**
   * One card: a 50x50 rounded image beside a bold title over a subtitle.
   */
  final class CardPage extends LinearLayout {
    public WebImageView image;
    public TextView     titleView;
    public TextView     subtitleView;

    public CardPage (Context paramContext) {
      super(paramContext);

      setOrientation(LinearLayout.HORIZONTAL);
      image = new WebImageView(paramContext);
      image.setRoundedCorner(true);
      LayoutParams localLayoutParams = new LayoutParams(
          UiHelper.rp(50), UiHelper.rp(50));
      image.setLayoutParams(localLayoutParams);
      image.setScaleType(ImageView.ScaleType.FIT_CENTER);
      addView(image);

      LinearLayout localLinearLayout = new LinearLayout(paramContext);
      localLinearLayout.setOrientation(LinearLayout.VERTICAL);
      localLinearLayout.setPadding(UiHelper.rp(3), 0, 0, 0);

      titleView = new TextView(paramContext);
      titleView.setTextSize(16.0F);
      titleView.setTypeface(Typeface.DEFAULT_BOLD);
      titleView.setTextColor(-1);
      titleView.setPadding(0, 0, UiHelper.rp(6), 0);
      localLinearLayout.addView(titleView, new LayoutParams(-2,
          -2));

      subtitleView = new TextView(paramContext);
      localLinearLayout
          .addView(subtitleView, new LayoutParams(-2, -2));

      // Weight 1 lets the text column take the width left over by the image.
      addView(localLinearLayout, new LayoutParams(-2, -1, 1.0F));
    }
  }

  public interface CardSwitchListener {
    void onCardSwitched (ChatContact paramChatParty);
  }

  public CardPager (Context paramContext) {
    super(paramContext);
    setOrientation(0);
    setMinimumHeight(UiHelper.rp(51));
    setBackgroundColor(Color.parseColor("#4d4d4d"));

    prevButton = new ImageButton(paramContext);
    prevButton.setImageDrawable(ResourceHelper.drawable("left_down"));
    prevButton.setScaleType(ImageView.ScaleType.CENTER);
    LinearLayout.LayoutParams localLayoutParams1 = new LinearLayout.LayoutParams(UiHelper.rp(28), -1);
    // Gravity 16 centres the button vertically.
    localLayoutParams1.gravity = 16;
    localLayoutParams1.rightMargin = UiHelper.rp(6);
    addView(prevButton, localLayoutParams1);
    prevButton.setBackgroundColor(0);
    prevButton.setOnClickListener(this);
    this.switcher = new ViewSwitcher(paramContext);
    addView(this.switcher, new LinearLayout.LayoutParams(-2, -1, 1.0F));
    this.frontPage = new CardPage(paramContext);
    this.backPage = new CardPage(paramContext);
    this.switcher.addView(this.frontPage);
    this.switcher.addView(this.backPage);
    AlphaAnimation localAlphaAnimation1 = new AlphaAnimation(0.0F, 1.0F);
    // Relative-to-self translation: the page enters from one full width to the right while fading
    // in.
    TranslateAnimation localTranslateAnimation1 = new TranslateAnimation(1, 1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);
    this.nextInAnimation = new AnimationSet(true);
    this.nextInAnimation.addAnimation(localAlphaAnimation1);
    this.nextInAnimation.addAnimation(localTranslateAnimation1);
    this.nextInAnimation.setDuration(667L);
    this.nextInAnimation.setInterpolator(paramContext,
        android.R.anim.accelerate_decelerate_interpolator);
    AlphaAnimation localAlphaAnimation2 = new AlphaAnimation(1.0F, 0.0F);
    // The leaving page slides one width left and fades out; the prev animations mirror these.
    TranslateAnimation localTranslateAnimation2 = new TranslateAnimation(1, 0.0F, 1, -1.0F, 1, 0.0F, 1, 0.0F);
    this.nextOutAnimation = new AnimationSet(true);
    this.nextOutAnimation.addAnimation(localAlphaAnimation2);
    this.nextOutAnimation.addAnimation(localTranslateAnimation2);
    this.nextOutAnimation.setDuration(667L);
    this.nextOutAnimation.setInterpolator(paramContext,
        android.R.anim.accelerate_decelerate_interpolator);
    AlphaAnimation localAlphaAnimation3 = new AlphaAnimation(0.0F, 1.0F);
    TranslateAnimation localTranslateAnimation3 = new TranslateAnimation(1, -1.0F, 1, 0.0F, 1, 0.0F, 1, 0.0F);
    this.prevInAnimation = new AnimationSet(true);
    this.prevInAnimation.addAnimation(localAlphaAnimation3);
    this.prevInAnimation.addAnimation(localTranslateAnimation3);
    this.prevInAnimation.setDuration(667L);
    this.prevInAnimation.setInterpolator(paramContext,
        android.R.anim.accelerate_decelerate_interpolator);
    AlphaAnimation localAlphaAnimation4 = new AlphaAnimation(1.0F, 0.0F);
    TranslateAnimation localTranslateAnimation4 = new TranslateAnimation(1, 0.0F, 1, 1.0F, 1, 0.0F, 1, 0.0F);
    this.prevOutAnimation = new AnimationSet(true);
    this.prevOutAnimation.addAnimation(localAlphaAnimation4);
    this.prevOutAnimation.addAnimation(localTranslateAnimation4);
    this.prevOutAnimation.setDuration(667L);
    this.prevOutAnimation.setInterpolator(paramContext,
        android.R.anim.accelerate_decelerate_interpolator);
    this.nextButton = new ImageButton(paramContext);
    this.nextButton.setImageDrawable(ResourceHelper.drawable("right_down"));
    this.nextButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
    this.nextButton.setBackgroundColor(0);
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(UiHelper.rp(28), -1);
    localLayoutParams2.gravity = 16;
    localLayoutParams2.leftMargin = UiHelper.rp(6);
    addView(this.nextButton, localLayoutParams2);
    this.nextButton.setOnClickListener(this);
  }

  public final CardSwitchListener getDelegate () {
    return this.delegate;
  }

  @Override
  public final void onClick (View paramView) {
    // The position is looked up afresh on every click, so list changes since the last refresh are
    // honoured; a card not in the list gives -1.
    ChattingNowGroup localChattingNowGroup = Session.getInstance().chats;
    int i = localChattingNowGroup.indexOf(this.currentCard);
    if (paramView == this.prevButton) {
      if (i > 0) {
        // Swap the page roles before refreshing so refreshWithCard fills the page about to slide
        // in, not the one on screen.
        CardPage localCardPage2 = this.backPage;
        this.backPage = this.frontPage;
        this.frontPage = localCardPage2;

        ChatContact localChatParty = localChattingNowGroup.get(i - 1);
        refreshWithCard(localChatParty);
        this.switcher.setInAnimation(this.prevInAnimation);
        this.switcher.setOutAnimation(this.prevOutAnimation);
        // With only two children, showPrevious and showNext both show the other page; they differ
        // only in the animations set just above.
        this.switcher.showPrevious();
        if (this.delegate != null)
          this.delegate.onCardSwitched(localChatParty);
      }
    } else if (paramView == this.nextButton) {
      // From -1 (card not found) this lands on 0, so next jumps to the first chat.
      i += 1;
      if ((i >= 0) && (i < localChattingNowGroup.size())) {
        CardPage localCardPage1 = this.backPage;
        this.backPage = this.frontPage;
        this.frontPage = localCardPage1;

        ChatContact localChatParty = localChattingNowGroup
            .get(i);
        refreshWithCard(localChatParty);
        this.switcher.setInAnimation(this.nextInAnimation);
        this.switcher.setOutAnimation(this.nextOutAnimation);
        this.switcher.showNext();
        if (this.delegate != null)
          this.delegate.onCardSwitched(localChatParty);
      }
    }
  }

  /**
   * Fills the front page and sets button visibility; null clears every field and falls back to the
   * list index of null.
   */
  public final void refreshWithCard (ChatContact paramChatParty) {
    this.currentCard = paramChatParty;
    CardPage localCardPage = this.frontPage;
    localCardPage.titleView
        .setText((paramChatParty == null) ? null
            : paramChatParty.getTitle());
    localCardPage.subtitleView
        .setText((paramChatParty == null) ? null
            : paramChatParty.getSubtitle());
    localCardPage.image
        .setDefaultDrawable((paramChatParty == null) ? null
            : paramChatParty.getDefaultDrawable());
    localCardPage.image.setImageUrl((paramChatParty == null) ? null
        : paramChatParty.getImageUrl());
    localCardPage.image.setGrayScaled((paramChatParty != null)
        && (paramChatParty.isGrayScaled()));
    ChattingNowGroup localChattingNowGroup = Session.getInstance().chats;
    int i = localChattingNowGroup.indexOf(paramChatParty);
    // Visibility 0 is VISIBLE and 4 is INVISIBLE, so the buttons keep their space and the layout
    // does not shift.
    this.prevButton.setVisibility((i > 0) ? 0 : 4);
    // Next shows while a later card exists; for a card not in a non-empty list, -1 is below
    // size-1, so next stays visible.
    this.nextButton.setVisibility((i < -1 + localChattingNowGroup
        .size()) ? 0 : 4);
  }

  public final void setDelegate (CardSwitchListener paramCardSwitchListener) {
    this.delegate = paramCardSwitchListener;
  }
}
