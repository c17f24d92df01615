package com.dravotra.sq360;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

/**
 * Base of the native pages. onCreate runs initView, initData and initListener in that order; the
 * loading dots work on the custom_progressbar that the page's layout includes.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    private static final int[] WHITE_POINTS = {R.id.white_point1, R.id.white_point2, R.id.white_point3};

    private int animationBlocked = 0;//0默认值代表没被阻塞，1代表阻塞

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
        initListener();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    public void showShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void openActivityAndFinish(Class<?> cls) {
        openActivity(cls);
        finish();
    }

    /**
     * flag and url are the extras WebDetailActivity reads.
     */
    public void openActivityPutExtras(Class<?> cls, int flag, String url) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("flag", flag);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Shows the progress layout and fades in the white point at position; each point starts the
     * next one when it ends, until stopAlphaAnimation.
     */
    public void loadingAlphaAnimation(final int position) {
        animationBlocked = 0;
        findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        final View imageView = findViewById(WHITE_POINTS[position]);
        imageView.setVisibility(View.VISIBLE);
        AlphaAnimation anim = (AlphaAnimation) AnimationUtils.loadAnimation(this, R.anim.progress_alpha);
        imageView.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.clearAnimation();
                imageView.setVisibility(View.GONE);
                if (animationBlocked == 0) {//0就播放下个白点动画
                    loadingAlphaAnimation((position + 1) % 3);
                }
            }
        });
    }

    /**
     * Blocks the next point, clears the running one and hides the progress layout.
     */
    public void stopAlphaAnimation() {
        animationBlocked = 1;
        for (int id : WHITE_POINTS) {
            View point = findViewById(id);
            point.clearAnimation();
            point.setVisibility(View.GONE);
        }
        findViewById(R.id.progressbar).setVisibility(View.GONE);
    }
}
