package com.ralvazo.poem.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvazo.poem.bean.Image;
import com.ralvazo.poem.utils.ImageUtil;

import java.util.List;

/**
 * Up to nine pictures in square cells, three to a row (four pictures go two by two); a tap on one
 * is reported with its Image and position.
 */
public class NineGridlayout extends ViewGroup {
    private static final int MAX = 9;
    private List<Image> images;
    private onImageClick iNineGridOnClick;

    public NineGridlayout(Context context) {
        super(context);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImagesData(List<Image> images) {
        this.images = images;
        removeAllViews();
        int count = Math.min(images == null ? 0 : images.size(), MAX);
        for (int i = 0; i < count; i++) {
            final int position = i;
            final Image image = images.get(i);
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iNineGridOnClick != null) {
                        iNineGridOnClick.onClick(v, image, position);
                    }
                }
            });
            addView(view);
            ImageUtil.getInstance().show(view, image.getUrl());
        }
    }

    public void setiNineGridOnClick(onImageClick iNineGridOnClick) {
        this.iNineGridOnClick = iNineGridOnClick;
    }

    private int columns() {
        return getChildCount() == 4 ? 2 : 3;
    }

    private int gap() {
        return (int) (4 * getResources().getDisplayMetrics().density);
    }

    private int cell(int width) {
        return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - 2 * gap()) / 3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
        int cell = cell(width);
        int rows = (getChildCount() + columns() - 1) / columns();
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * gap();
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cell(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns()) * (cell + gap());
            int top = getPaddingTop() + (i / columns()) * (cell + gap());
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    public interface onImageClick {
        void onClick(View v, Image image, int position);
    }
}
