/*
 * Implements the banner library's Holder: createView builds one stretched ImageView for a page,
 * and UpdateUI loads that page's URL into it.
 */
package com.ralvazo.poem.libs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bigkoo.convenientbanner.Holder;
import com.ralvazo.poem.utils.ImageUtil;

/**
 * A banner page that shows the picture at its URL.
 */
public class NetworkImageHolderView implements Holder<String> {
    /**
     * Set in createView, so UpdateUI needs createView to have run first.
     */
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

    @Override
    public void UpdateUI(Context context, int position, String data) {
        ImageUtil.getInstance().showBanner(imageView, data);
    }
}
