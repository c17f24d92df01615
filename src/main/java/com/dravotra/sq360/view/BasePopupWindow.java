package com.dravotra.sq360.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * PopupWindow base: subclasses set up their views and events, called from the constructor.
 */
public abstract class BasePopupWindow extends PopupWindow {

    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
        initViews();
        initEvents();
    }

    public abstract void initViews();

    public abstract void initEvents();
}
