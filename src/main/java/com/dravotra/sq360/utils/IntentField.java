package com.dravotra.sq360.utils;

/**
 * @类名: IntentField 
 * @功能描述: intent传参字段
 */
public interface IntentField {

	/**
	 * @Title: 微信朋友圈分享
	 * @Type String
	 */
	static final String WX_CIRCLE_SHARE = "wx_circle_share";
}
