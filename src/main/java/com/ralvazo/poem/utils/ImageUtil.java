/*
 * Loads remote images into views through one lazily created shared instance. Most methods build
 * fresh xUtils ImageOptions with a placeholder shown while loading and on failure, then bind the
 * URL to an ImageView; the overloads differ in target size, default drawable and an optional
 * animation. showAvater uses Picasso instead and falls back to the xUtils path if that throws.
 */
package com.ralvazo.poem.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.R;
import com.squareup.picasso.Picasso;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageUtil {


    private static ImageUtil instance = null;

    /**
     * Overwritten by every call, so it only holds the options of the latest request.
     */
    ImageOptions imageOptions;
    
    private ImageUtil(){

    }

    /**
     * Created on the first call and returned on every later one.
     */
    public static ImageUtil getInstance(){
        if(instance == null){
            instance = new ImageUtil();
        }
        return instance;
    }

    /**
     * 适用于普通view:如button,textview,linearlayout...
     * @param view
     * @param url
     * @param default_image
     */
    public void show(final View view, String url, final int default_image){

        // The target size is 200 by 160 dp converted to pixels, cropped to fit.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(200), DensityUtil.dip2px(160))
                .setCrop(true)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(default_image)
                .setLoadingDrawableId(default_image)
                .build();

        // The loaded drawable becomes the view's background, so this works for any View; errors
        // and cancellation leave the background untouched.
        x.image().loadDrawable(url, imageOptions, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                view.setBackgroundDrawable(drawable);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void showBanner(ImageView view, String url){
        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0)
                .setCrop(true)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.drawable.cjhd_default)
                .setLoadingDrawableId(R.drawable.cjhd_default)
                .build();

        try {
            // Exceptions thrown while starting the load are swallowed, and the method then returns
            // without loading.
            x.image().bind(view, url,imageOptions);
        }catch (Exception ex){}
    }

    public void show(ImageView view, String url){
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(200), DensityUtil.dip2px(160))
                .setCrop(true)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(R.drawable.cjhd_default)
                .setLoadingDrawableId(R.drawable.cjhd_default)
                .build();

        try {
            // The default drawable is cjhd_default at 200 by 160 dp; the argument order, String
            // after ImageView, selects this overload over show(ImageView, int, String).
            x.image().bind(view, url,imageOptions);
        }catch (Exception ex){}
    }

    public void show(ImageView view, int default_image, String url){
        // A small 72 by 72 dp target with the caller's default drawable, used for both loading and
        // failure.
        imageOptions = new ImageOptions.Builder()
                .setSize(DensityUtil.dip2px(72), DensityUtil.dip2px(72))
                .setCrop(true)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(default_image)
                .setLoadingDrawableId(default_image)
                .build();

        try {
            x.image().bind(view, url,imageOptions);
        }catch (Exception ex){}
    }
    
    public void show(ImageView view, int default_image, String url, Animation animation){
        // The animation is handed to xUtils with the options, to play when the image is shown.
        imageOptions = new ImageOptions.Builder()
                .setSize(0, 0)
                .setCrop(true)
                .setPlaceholderScaleType(ImageView.ScaleType.FIT_XY)
                .setImageScaleType(ImageView.ScaleType.FIT_XY)
                .setFailureDrawableId(default_image)
                .setLoadingDrawableId(default_image)
                .setAnimation(animation)
                .build();
        try {
            x.image().bind(view, url, imageOptions);
        }catch (Exception e){}
    }

    public void showAvater(ImageView view, String avater){
        try {
            // Resized to the avater_width and avater_height dimension resources, with mrtoux as
            // placeholder and error image.
            Picasso
                    .with(Applicationc.getInstance().getBaseContext())
                    .load(avater)
                    .placeholder(R.drawable.mrtoux)
                    .error(R.drawable.mrtoux)
                    .resizeDimen(R.dimen.avater_width, R.dimen.avater_height)
                    .into(view);
        }catch (Exception ex){
            // If building or starting the Picasso request throws, the same URL goes through the 72
            // dp xUtils overload with mrtoux as default.
            show(view, R.drawable.mrtoux, avater);
        }
    }
}
