/*
 * Shows a swipeable gallery of image URLs handed over in the launching intent as JSON, with a
 * "current/total" counter, and lets the user save the page on screen and then share it. onCreate
 * fills list once, and the adapter, the page listener and the save button all read that same list,
 * so pager positions index straight into it. Saving is asynchronous: getBitmap asks the shared
 * ImageLoader for the bitmap, and only when loading completes does saveImage write a JPEG, show a
 * dialog and ask the media scanner to index the file. The dialog's share button passes the same
 * bitmap to shareToWeixin, which needs msgApi to have been registered in onCreate.
 */
package com.dravotra.sq360;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotra.sq360.utils.Constants;
import com.dravotra.sq360.utils.MD5;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;
import io.rong.imkit.widget.AsyncImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详情
 */

public class ImageDetailsActivity extends Activity implements View.OnClickListener{

    private String TAG = ImageDetailsActivity.class.getSimpleName();

    private TextView imageCount;
    private ViewPager mviewPager;
    /**
     * Image URLs in display order; built before the adapter is set, so getCount sees the final
     * size from the first layout.
     */
    private List<String> list = null;
    /**
     * SDK handle created and registered in onCreate; shareToWeixin sends every request through it.
     */
    private IWXAPI msgApi;
    /**
     * Zero-based page to open first; only used for the initial counter and setCurrentItem, after
     * which the pager's current item is what counts.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_details);

        // Registering with the app id must happen before any sendReq through this handle.
        msgApi = WXAPIFactory.createWXAPI(this, Constants.APP_ID, true);
        msgApi.registerApp(Constants.APP_ID);

        Intent intent = getIntent();
        String imageUrls = intent.getStringExtra("imageUrls");
        // Defaults to 0, the first image, when the caller passes no position.
        currentPosition = intent.getIntExtra("position", 0);

        list = new ArrayList<String>();
        if (!TextUtils.isEmpty(imageUrls)) {
            try {
                // The extra must be a JSON object whose "imageUrl" key holds an array of strings,
                // e.g. {"imageUrl":["a.jpg","b.jpg"]}. If the text is empty or not valid JSON,
                // the list stays empty.
                JSONObject jsonObject = new JSONObject(imageUrls);
                JSONArray array = jsonObject.getJSONArray("imageUrl");
                for (int i = 0; i < array.length(); i++) {
                    String imageUrl = array.getString(i);
                    list.add(imageUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //页码
        imageCount = (TextView) findViewById(R.id.imageCount);
        // The counter is one-based: opening at position 2 of 5 images shows "3/5".
        imageCount.setText((currentPosition+1)+ "/" + list.size());

        //viewPager切换图片
        mviewPager = (ViewPager) findViewById(R.id.mviewPager);
        // The adapter goes in before setCurrentItem, since the pager cannot select a page it has
        // no adapter for.
        mviewPager.setAdapter(new MyViewPagerAdapter());
        mviewPager.setCurrentItem(currentPosition);
        // The listener is attached after the initial jump, so that jump does not reach
        // onPageSelected; the counter text set above covers it.
        mviewPager.addOnPageChangeListener(new MyViewPagerChangeListener());

        ImageView remove = (ImageView) findViewById(R.id.remove);
        TextView save = (TextView) findViewById(R.id.save);

        remove.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    /**
     * Keeps the counter in step with swipes; only page selection matters, so the scroll callbacks
     * stay empty.
     */
    class MyViewPagerChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Swiping to the second of four pages gives position 1 and the text "2/4".
            imageCount.setText((position+1)+ "/" + list.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remove: //返回
                finish();
                break;
            case R.id.save: //保存
                // Saves the page shown now, which can differ from the starting position after
                // swipes. With no images there is nothing to save.
                if (!list.isEmpty()) {
                    getBitmap(list.get(mviewPager.getCurrentItem()));
                }
                break;
        }
    }

    /**
     * viewPager适配器
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Page count follows the URL list; a null list gives no pages.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            String imageUrl = list.get(position);

            // A fresh view is built for each page the pager asks for, and destroyItem removes it
            // again, so views are never reused across positions.
            AsyncImageView imageView = new AsyncImageView(ImageDetailsActivity.this);
            imageView.setResource(imageUrl, 0);

            // addView throws IllegalStateException when the child already has a parent, so any
            // existing parent is detached first.
            ViewParent vp =imageView.getParent();
            if (vp!=null){
                ViewGroup parent = (ViewGroup)vp;
                parent.removeView(imageView);
            }

            container.addView(imageView);
            // The view itself is the key object handed back to the pager, which is why
            // isViewFromObject compares by identity and destroyItem can cast it back to a View.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //获取网络图片
    public void getBitmap(final String url) {
        Log.d(TAG, "getBitmap:" + url);
        try {
            // loadImage returns at once and reports later through the listener; only
            // onLoadingComplete leads on to saving, and the other callbacks do nothing.
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    // 开始加载
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // 加载失败
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // 加载完毕
                    saveImage(url, bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    // 加载取消
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到本地
     * @param url
     * @param bitmap
     */
    public Bitmap saveImage(String url,final Bitmap bitmap) {
        //判断是否有SDCard
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        // Writing needs mounted external storage; otherwise only a toast is shown and null is
        // returned.
        if (sdCardExist) {
            //外部存储根目录
            String SAVE_PIC_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

            // Images go to the DCIM/Camera folder under the external storage root, which is
            // created when absent.
            File file = new File(SAVE_PIC_DIR + "/DCIM/Camera");
            if (!file.exists()){
                file.mkdir();
            }
            try {
                // The file name comes from MD5.encrypt applied to the URL plus a .jpg suffix, so
                // it depends on the URL rather than on when the save happens.
                String imageFilePath = SAVE_PIC_DIR + "/DCIM/Camera/" + MD5.encrypt(url) + ".jpg";
                // Opening the stream creates or truncates the file; a folder that cannot be
                // written raises FileNotFoundException, handled below with a failure toast.
                FileOutputStream fos = new FileOutputStream(new File(imageFilePath));
                if (bitmap != null) {
                    // Quality 100 asks for the least lossy JPEG; the stream is flushed and closed
                    // only after the dialog has been built.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    // The dialog appears before the scan broadcast is sent; its positive button
                    // shares this same bitmap.
                    AlertDialog.Builder alert = new AlertDialog.Builder(ImageDetailsActivity.this);
                    alert.setTitle("保存成功");
                    alert.setMessage("文件已成功保存到本地相册");
                    alert.setPositiveButton("分享到微信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Flag 0 selects a one-to-one chat session rather than the timeline.
                            shareToWeixin(0, bitmap);
                        }
                    });
                    alert.setNegativeButton("取消", null);
                    alert.create().show();
                }
                fos.flush();
                fos.close();

                //通知系统相册刷新
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(imageFilePath));
                intent.setData(uri);
                sendBroadcast(intent);// 发送广播

                // On success the input bitmap comes back; every failure path falls through to
                // null.
                return bitmap;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this, "sd卡不可用,请检查sd卡的状态", Toast.LENGTH_SHORT).show();
        }
        return null;
    }

    /**
     * 分享图片到微信
     *
     * @param flag
     */
    private void shareToWeixin(int flag, Bitmap bitmap) {
        // Without the chat client installed nothing is sent; only a toast is shown.
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            WXImageObject imageObject = new WXImageObject(bitmap);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imageObject;
            // The thumbnail is forced to 100x100 whatever the shape: an 800x400 image is shrunk
            // eight times in width and four times in height.
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] thumbData = baos.toByteArray();
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The send time in milliseconds tags the request as its transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Any nonzero flag posts to the timeline; the save dialog passes 0, which sends to a
            // chat session.
            req.scene = flag != 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            msgApi.sendReq(req);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics session timing relies on each onResume being paired with the onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
