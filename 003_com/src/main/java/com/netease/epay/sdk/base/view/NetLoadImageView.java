/*
 * Shows a default image, then replaces it with a bitmap downloaded on a background thread. The url
 * field holds the newest request, so a download that finishes after a newer call is dropped.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;

import java.io.InputStream;
import java.net.URL;

/** An image loaded from a URL; the default image shows until it comes, and stays when it fails. */
public class NetLoadImageView extends ImageView {
    private int defaultRes;
    private String url;

    public NetLoadImageView(Context context) {
        super(context);
    }

    public NetLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetLoadImageView defaultRes(int res) {
        // A value of 0 means no default; nothing is shown for it.
        defaultRes = res;
        if (res != 0) {
            setImageResource(res);
        }
        return this;
    }

    public void setImageUrl(final String imageUrl) {
        url = imageUrl;
        // With no default set, the previous image stays on screen until the new one arrives.
        if (defaultRes != 0) {
            setImageResource(defaultRes);
        }
        // With an empty URL, nothing is downloaded, so only the default shows.
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        BackgroundDispatcher.getInstance().execute(() -> {
            try (InputStream in = new URL(imageUrl).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    // The bitmap is set on the UI thread through post.
                    post(() -> {
                        // If setImageUrl(a) and then setImageUrl(b) are called, a's bitmap is
                        // ignored when it arrives.
                        if (imageUrl.equals(url)) {
                            setImageBitmap(bitmap);
                        }
                    });
                }
            } catch (Exception e) {
                // On failure, or when the stream does not decode (a null bitmap), the image stays
                // as it was.
                LogUtil.d(e, "image " + imageUrl);
            }
        });
    }
}
