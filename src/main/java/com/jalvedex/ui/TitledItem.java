package com.jalvedex.ui;

/**
 * Private chat card in the contact lists; it sets state to 1 and is never grayed.
 */
public final class TitledItem extends ChatContact {

    public int position;
    public int userId;
    public String titleText;

    public TitledItem() {
        super();
        state = 1;
    }

    @Override
    public final String getTimeLabel() {
        return null;
    }

    @Override
    public final String getTitle() {
        return titleText;
    }

    @Override
    public final boolean isGrayScaled() {
        return false;
    }

}
