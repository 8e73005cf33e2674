package com.academy.keystone.Slider;

/**
 * What the two buttons behind a swiped row do. The position is the row's adapter position. Both
 * do nothing unless overridden.
 */
public abstract class SwipeControllerActions {

    public void onLeftClicked(int position) {
    }

    public void onRightClicked(int position) {
    }
}
