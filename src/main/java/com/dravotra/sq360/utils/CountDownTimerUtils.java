/*
 * Countdown for a verification-code button. Each tick makes the TextView unclickable and shows the
 * remaining whole seconds before a retry label, in gray. Finishing makes it clickable again with
 * the initial prompt. The caller supplies the total time and the tick interval and starts the
 * timer.
 */
package com.dravotra.sq360.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * @类名: CountDownTimerUtils 
 * @功能描述: 获取验证码按钮的倒计时
 */
public class CountDownTimerUtils extends CountDownTimer {

	private TextView mTextView;
	
	private Context mContext;

	/**   
	* 创建一个新的实例 CountDownTimerUtils.   
	* @param context
	* @param textView
	* @param millisInFuture
	* @param countDownInterval    
	*/ 
	public CountDownTimerUtils(Context context , TextView textView, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.mContext = context;
		this.mTextView = textView;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		mTextView.setClickable(false);
		// Integer division truncates the time left, so 59,400 ms shows as 59.
		mTextView.setText(millisUntilFinished/1000 + "重新获取");
		SpannableString spannableString = new SpannableString(mTextView.getText().toString());
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.GRAY);
		// The span covers the whole text, so every character turns gray; onFinish sets plain text,
		// which drops the color.
		spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		mTextView.setText(spannableString);
	}

	@Override
	public void onFinish() {
		mTextView.setClickable(true);
		mTextView.setText("点击获取");
		System.out.println("-----------倒计时完成-----------");
	}
}
