/*
 * Downloads a list of image URLs one after another, saves each bitmap to the device's MediaStore,
 * then passes all the local URIs to the com.tencent.mm timeline share screen in one
 * ACTION_SEND_MULTIPLE intent. onCreate first checks that the client is installed and that the
 * intent extra holds at least one URL, then starts the chain with the first URL. Each successful
 * load appends to imageUriList and requests the next URL by the list's current size, so downloads
 * run strictly in sequence. When every image is saved, shareImagesToCircle launches the share, and
 * onActivityResult closes the activity when it returns.
 */
package com.dravotra.sq360.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotra.sq360.R;
import com.dravotra.sq360.model.WXCircleShare;
import com.dravotra.sq360.utils.IntentField;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * 依次下载全部图片并保存到本地 然后分享到微信朋友圈
 */
public class WXCircleShareActivity extends Activity {

    private final static String TAG = WXCircleShareActivity.class
            .getSimpleName();
    /**
     * Local URIs in the same order as wxCircleShare.images. Its size is both the progress count
     * and the index of the next URL to fetch.
     */
    private ArrayList<Uri> imageUriList = new ArrayList<Uri>();

    private TextView txtProgress;

    private WXCircleShare wxCircleShare;

    /**
     * Matched in onActivityResult so that only the return from the share screen finishes this
     * activity.
     */
    private final int SHARE_REQUEST_CODE = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxcircle_share);

        IWXAPI msgApi = WXAPIFactory
                .createWXAPI(this, "YOUR_WX_APP_ID", true);

        // The share intent names an explicit component in the client's package. Without the
        // client, startActivityForResult would have no target, so the activity exits before
        // downloading anything.
        if (!msgApi.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        txtProgress = (TextView)findViewById(R.id.fullscreen_content);
        wxCircleShare = (WXCircleShare) getIntent().getSerializableExtra(
                IntentField.WX_CIRCLE_SHARE);

        // images.get(0) below needs a non-null payload with at least one entry. Otherwise the
        // activity closes with a toast.
        if (null != wxCircleShare && null != wxCircleShare.images
                && wxCircleShare.images.size() >= 1) {
            downloadImage(wxCircleShare.images.get(0));
        } else {
            Toast.makeText(this, "分享内容不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    /**
     * Loads one image; every failure path (error, null bitmap, failed save, cancel, exception)
     * shows a toast and finishes, so a partial set is never shared.
     */
    private void downloadImage(String url) {
        try {
            Log.i(TAG, "downloadImage:" + url);
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Toast.makeText(WXCircleShareActivity.this, "图片加载失败" + failReason.toString(), Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (null == loadedImage) {
                        Toast.makeText(WXCircleShareActivity.this, "图片加载失败", Toast.LENGTH_SHORT)
                                .show();
                        finish();
                    } else {
                        // 把下载完成的图片保存到本地
                        String savedUri = MediaStore.Images.Media.insertImage(
                                getContentResolver(), loadedImage, null, null);
                        if (null == savedUri) {
                            Toast.makeText(WXCircleShareActivity.this, "图片保存失败", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                            return;
                        }
                        Uri localUri = Uri.parse(savedUri);
                        imageUriList.add(localUri);
                        txtProgress.setText("图片已下载" + imageUriList.size() + "/" +
                                wxCircleShare.images.size());

                        // Example: with 3 URLs, after the second save the size is 2, so
                        // images.get(2) is loaded next. After the third save, 3 >= 3 triggers the
                        // share.
                        if (imageUriList.size() >= wxCircleShare.images.size()) {
                            //已下载完所有图片
                            shareImagesToCircle();
                        } else {
                            //下载下一张图片
                            downloadImage(wxCircleShare.images.get(imageUriList.size()));
                        }
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Toast.makeText(WXCircleShareActivity.this, "图片下载已取消", Toast.LENGTH_SHORT)
                            .show();
                    finish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片下载异常", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void shareImagesToCircle() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putExtra("Kdescription", wxCircleShare.content);
        // An ArrayList<Uri> selects the Parcelable-list overload of putExtra, which is the form
        // ACTION_SEND_MULTIPLE reads its streams from.
        intent.putExtra(Intent.EXTRA_STREAM, imageUriList);
        intent.setType("image/*");
        intent.setClassName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        startActivityForResult(intent, SHARE_REQUEST_CODE);

        txtProgress.setText("分享中");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, ends the activity. The returned data is ignored.
        if (requestCode == SHARE_REQUEST_CODE) {
            finish();
        }
    }

}
