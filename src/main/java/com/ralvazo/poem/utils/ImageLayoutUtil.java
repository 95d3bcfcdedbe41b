/*
 * Renders a list of image URLs as thumbnails in a grid, followed by one add tile, and lets the
 * user delete an image after confirming. Deleting builds a new list without that URL, hands it to
 * IClick.getImages, adopts it and rebuilds the grid; the add tile calls IClick.addImage. Both
 * kinds of tile are enabled only when isEdit is true, so a read-only grid ignores taps.
 */
package com.ralvazo.poem.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvazo.poem.R;
import com.ralvazo.poem.widget.FixGridLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageLayoutUtil {

    private Context     context;
    private List<String> images;
    private FixGridLayout  imageLayout;
    private IClick      iClick;
    private IOSCommonDialogUtil commonDialogUtil;
    private boolean isEdit = false;

    public ImageLayoutUtil(Context context, FixGridLayout gridLayout, List<String> images, boolean isEdit, IClick iClick){
        this.context = context;
        this.imageLayout = gridLayout;
        this.images = images;
        this.iClick = iClick;
        this.isEdit = isEdit;
    }

    /**
     * Replaces the list reference and redraws; the list is used as passed.
     */
    public void showImages(List<String> paths){
        images = paths;
        showImages();
    }
    
    public void showImages(){
        // Old tiles are cleared first; with a null list the grid stays empty and the add tile is
        // not shown either.
        imageLayout.removeAllViews();
        if(images != null){
            for (final String url : images) {
                ImageView img = new ImageView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(160, 160);
                // Sizes and margins are raw pixels: 160 by 160 with 10 on the left and top.
                lp.setMargins(10, 10, 0, 0);
                img.setLayoutParams(lp);
                img.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageUtil.getInstance().show(img, url);
                imageLayout.addView(img);
                img.setEnabled(isEdit);
                // The URL is kept in the tag so the click handler reads the tapped tile's path.
                img.setTag(url);
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String path = (String)v.getTag();
                        
                        // Each tap creates a new dialog and stores it in the field so Confirm can
                        // dismiss it.
                        commonDialogUtil = new IOSCommonDialogUtil(context, "确定删除?", new IOSCommonDialogUtil.IDialog() {
                            @Override
                            public void Confirm() {
                                if(images != null){
                                    List<String> result = new ArrayList<>();
                                    for (String p : images) {
                                        // Every entry equal to the path is dropped: tapping a in
                                        // [a, b, a] leaves [b].
                                        if(!p.equals(path)){
                                            result.add(p);
                                        }
                                    }
                                    // The caller gets the new list before the grid is redrawn from
                                    // it.
                                    iClick.getImages(result);
                                    images = result;
                                    showImages();
                                    commonDialogUtil.dismiss();
                                }
                            }

                            @Override
                            public void Cancel() {

                            }
                        });
                        
                        commonDialogUtil.show();
                    }
                });
            }
            ImageView img = new ImageView(context);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
            img.setImageResource(R.drawable.fabu_pic5);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(160,160);
            lp.setMargins(10,10,0,0);
            img.setLayoutParams(lp);
            img.setEnabled(isEdit);
            imageLayout.addView(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iClick.addImage();
                }
            });
        }
    }

    public interface IClick{
        void getImages(List<String> images);
        void addImage();
    }
}
