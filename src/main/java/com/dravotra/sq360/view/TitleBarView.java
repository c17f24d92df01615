/*
 * Custom title bar for web pages. It inflates view_title_bar into itself and shows a title. Back
 * clicks go to a TitleBarListener. Share clicks open ShareMenuActivity with whatever shareData was
 * last set. A listener has to be set before back is clicked, since onClick calls it without
 * checking.
 */
package com.dravotra.sq360.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravotra.sq360.R;
import com.dravotra.sq360.ShareMenuActivity;

/**
 * 网页的自定义标题栏：返回、标题、分享
 */
public class TitleBarView extends RelativeLayout implements View.OnClickListener {

    private TextView titleText;
    private TitleBarListener titleBarListener;
    private String shareData;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this RelativeLayout and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        titleText = (TextView) findViewById(R.id.title_bar_title);
        findViewById(R.id.title_bar_back).setOnClickListener(this);
        findViewById(R.id.title_bar_share).setOnClickListener(this);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setTitleBarListener(TitleBarListener titleBarListener) {
        this.titleBarListener = titleBarListener;
    }

    public void setShareData(String shareData) {
        this.shareData = shareData;
    }

    @Override
    public void onClick(View v) {
        // Only back and share carry this listener, so every click that isn't back is the share
        // button.
        if (v.getId() == R.id.title_bar_back) {
            titleBarListener.backClick();
        } else {
            // 打开分享菜单
            Intent intent = new Intent(getContext(), ShareMenuActivity.class);
            // shareData is passed as it stands; if setShareData was never called, the extra holds
            // null.
            intent.putExtra("shareData", shareData);
            getContext().startActivity(intent);
        }
    }

    public interface TitleBarListener {
        void backClick();
    }
}
