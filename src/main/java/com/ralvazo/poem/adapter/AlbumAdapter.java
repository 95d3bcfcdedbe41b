/*
 * Fills a RecyclerView with square picture tiles whose size comes from the screen width. An entry
 * of type 1 shows a fixed drawable, and other entries load URL.ImageHost plus the picture's url.
 * An optional listener receives the tapped view and its position.
 */
package com.ralvazo.poem.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.ScreenTools;

import java.util.List;

public class AlbumAdapter extends SimpleRecyclerViewAdapter<PictureBean> {
    /**
     * Screen width minus five 10dp gaps; each tile is w / 4 on a side. For example, 1080px at
     * density 3 gives 10dp = 30px, w = 1080 - 150 = 930, and tiles of 232px.
     */
    int w = 0;

    private ItemClickListener itemClickListener;


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public AlbumAdapter(Context context, List<PictureBean> datas) {
        super(context, datas);
        // Computed once here, so a later change in screen width does not resize the tiles.
        w = ScreenTools.instance(context).getScreenWidth() - ScreenTools.instance(context).dip2px(10) * 5;

    }


    @Override
    public int getItemResource() {
        return R.layout.layout_album_item;
    }

    @Override
    public void bindViewHoler(ViewHolder holder, final int position) {
        ImageView imageView = (ImageView) holder.getView(R.id.image);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(w / 4, w / 4);
        // These margins are raw pixels, not the dp used in the width calculation.
        param.setMargins(10, 10, 10, 10);
        imageView.setLayoutParams(param);

        // The listener is read at bind time, so rows bound before setItemClickListener get no
        // click handler until they are bound again.
        if (itemClickListener != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClick(view, position);
                }
            });
        }

        PictureBean pc = data.get(position);
        // A type 1 entry is drawn with a fixed drawable instead of loading from a URL.
        if (pc.getType() == 1) {
            imageView.setImageResource(R.drawable.fabu_pic5);
        } else {
            try {
                ImageUtil.getInstance().showAvater(imageView, URL.ImageHost + pc.getUrl());
            } catch (Exception e) {
            }
        }

    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
