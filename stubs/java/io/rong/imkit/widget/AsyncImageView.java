package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import io.rong.imageloader.core.ImageLoader;

/** Stand-in for the RongCloud IM kit's AsyncImageView (not served on Maven Central): an ImageView loaded through the kit's image loader. */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows defaultResId (when not 0) until the image at url is shown. */
    public void setResource(String url, int defaultResId) {
        if (defaultResId != 0) setImageResource(defaultResId);
        ImageLoader.getInstance().displayImage(url, this);
    }
}
