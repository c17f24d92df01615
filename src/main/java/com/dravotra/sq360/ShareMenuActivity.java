/*
 * Shows a share panel for the text passed in the shareData extra: each target icon hands that
 * text, with a target index, to WeiXinShareUtils, WeiboShareUtils or QQShareUtils and then closes
 * the panel. onCreate reads the theme's close animations and registers the Weibo API before any
 * click can use it, and finish applies those animations on every exit. Touches that no view
 * consumes close the panel, and results from QQ are passed on to the Tencent SDK.
 */
package com.dravotra.sq360;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravotra.sq360.listener.BaseUiListener;
import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.QQShareUtils;
import com.dravotra.sq360.utils.WeiXinShareUtils;
import com.dravotra.sq360.utils.WeiboShareUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

public class ShareMenuActivity extends Activity implements View.OnClickListener{

    /**
     * Null when the extra is absent; onClick then ignores every view, so only touches outside the
     * views close the page.
     */
    private String shareData;

    /**
     * Resource ids read by recycleActivityStyle, 0 when the theme defines none; finish passes them
     * to overridePendingTransition.
     */
    protected int closeEnterAnimation;
    protected int closeExitAnimation;

    private IWeiboShareAPI mWeiboShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_window);
        recycleActivityStyle();
        shareData = getIntent().getStringExtra("shareData");


        LinearLayout shareLayout = (LinearLayout) findViewById(R.id.shareLayout2);
        ImageView sendFriend = (ImageView) findViewById(R.id.send_friend2);
        ImageView shareFriends = (ImageView) findViewById(R.id.share_friends2);
        ImageView favorite = (ImageView) findViewById(R.id.favorite);
        ImageView shareWeibo = (ImageView) findViewById(R.id.shareWeibo);
        ImageView shareQQ = (ImageView) findViewById(R.id.shareQQ);
        ImageView shareQzone = (ImageView) findViewById(R.id.shareQzone);
        TextView cancel = (TextView) findViewById(R.id.cancel2);

        // 创建微博分享接口实例
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, Constants.WEIBO_KEY);
        // 注册第三方应用到微博
        mWeiboShareAPI.registerApp();

        shareLayout.setOnClickListener(this);
        sendFriend.setOnClickListener(this);
        shareFriends.setOnClickListener(this);
        favorite.setOnClickListener(this);
        shareWeibo.setOnClickListener(this);
        shareQQ.setOnClickListener(this);
        shareQzone.setOnClickListener(this);
        cancel.setOnClickListener(this);

    }

    /**
     * 获取activity切换的动画
     */
    private void recycleActivityStyle(){
        // First reads the resource id of the theme's window animation style, then reads the two
        // close animations from that style; each TypedArray is recycled right after use, as
        // Android requires.
        TypedArray localTypedArray = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowAnimationStyle });
        int anim = localTypedArray.getResourceId(0, 0);
        localTypedArray.recycle();
        localTypedArray = getTheme().obtainStyledAttributes(anim,
                new int[] { android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation }
        );
        closeEnterAnimation = localTypedArray.getResourceId(0, 0);
        closeExitAnimation = localTypedArray.getResourceId(1, 0);
        localTypedArray.recycle();
    }

    @Override
    public void onClick(View v) {
        // With no data nothing is done, not even for cancel2 or the default branch.
        if (!TextUtils.isEmpty(shareData)) {
            switch (v.getId()) {
                // The panel consumes its own clicks without closing, so a tap on it does not fall
                // through to onTouchEvent.
                case R.id.shareLayout2:
                    break;
                case R.id.send_friend2:
                    // The second argument selects the target inside shareToWeixin: 0 here, 1 for
                    // share_friends2 and 2 for favorite.
                    WeiXinShareUtils.shareToWeixin(this, 0, shareData);
                    finish();
                    break;
                case R.id.share_friends2:
                    WeiXinShareUtils.shareToWeixin(this, 1, shareData);
                    finish();
                    break;
                case R.id.favorite:
                    WeiXinShareUtils.shareToWeixin(this, 2, shareData);
                    finish();
                    break;
                case R.id.shareWeibo:
                    WeiboShareUtils.shareToWeibo(this, mWeiboShareAPI, shareData);
                    finish();
                    break;
                case R.id.shareQQ:
                    // QQShareUtils gets 0 from shareQQ and 1 from shareQzone.
                    QQShareUtils.shareToQQ(this, 0, shareData);
                    finish();
                    break;
                case R.id.shareQzone:
                    QQShareUtils.shareToQQ(this, 1, shareData);
                    finish();
                    break;
                case R.id.cancel2:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called only for touches that no view consumed, such as touches outside the panel; the
        // first such event, normally the press down, finishes the page.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(ShareMenuActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(ShareMenuActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result so the Tencent SDK can deliver the QQ share outcome to a
        // BaseUiListener.
        Tencent.onActivityResultData(requestCode, resultCode, data,new BaseUiListener(this));
    }

    @Override
    public void finish(){
        // The parent finish runs first, then the transition override uses the close animations
        // read in onCreate; with both ids 0, no animation is shown.
        super.finish();
        //the new activity activity enter ,this activity exit
        overridePendingTransition(closeEnterAnimation, closeExitAnimation);
    }
}
