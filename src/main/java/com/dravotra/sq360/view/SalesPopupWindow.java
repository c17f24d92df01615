/*
 * A popup window that dismisses itself five seconds after initViews or autoDismiss is called; its
 * click and event hooks do nothing.
 */
package com.dravotra.sq360.view;

import android.os.Handler;
import android.view.View;

public class SalesPopupWindow extends BasePopupWindow implements View.OnClickListener {
	public SalesPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	@Override
	public void initViews() {
		autoDismiss();
	}
	@Override
	public void initEvents() {
		
	}
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * 自动关闭
	 */
	public void autoDismiss() {
		// The Handler binds to the calling thread's looper, which then runs dismiss after the
		// delay.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				dismiss();
			}
		}, 5000L);
	}
}
