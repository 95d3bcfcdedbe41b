/*
 * Shows one of the user's album pictures full size above a horizontal strip of all their pictures.
 * The start position comes from the Const.KEY extra. loadAlbums fetches the albums and flattens
 * their images into the list the adapter shares. It attaches the layout manager and adapter only
 * once data exists, then shows the picture at that position. Tapping a strip item loads its URL
 * into the PhotoView.
 */
package com.ralvazo.poem.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.AlbumAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.AlbumBean;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.MyLayoutManager;
import com.ralvazo.poem.utils.PrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import uk.co.senab.photoview.PhotoView;

@ContentView(R.layout.activity_album)
public class AlbumActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.photo)
    PhotoView photo;
    @ViewInject(R.id.recycler)
    RecyclerView recycler;
    /**
     * Position in the flattened picture list; AlbumCenterActivity supplies it as the tapped grid
     * position.
     */
    int index = 0;
    AlbumAdapter mAdapter;
    List<PictureBean> albums;
    MyLayoutManager layoutManager;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("我的相册");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
            return;
        }
        index = getIntent().getExtras().getInt(Const.KEY, -1);
        if (index == -1) {
            finish();
        }
        albums = new ArrayList<>();
        mAdapter = new AlbumAdapter(getActivity(), albums);
        mAdapter.setItemClickListener(new AlbumAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PictureBean bean = albums.get(position);
                // Image URLs from the server are relative, so they are prefixed with
                // URL.ImageHost.
                ImageUtil.getInstance().show(photo, URL.ImageHost + bean.getUrl());
            }
        });
        layoutManager = new MyLayoutManager(AlbumActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        loadAlbums();
    }

    private void loadAlbums() {
        UserBean.getAlbum(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IListHttpResult<AlbumBean>() {
            @Override
            public void success(List<AlbumBean> list) {
                if (list != null && list.size() > 0) {
                    // Images from every album are joined in the order returned, so index counts
                    // across album boundaries.
                    for (AlbumBean album : list) {
                        albums.addAll(album.getImages());
                    }
                    // The RecyclerView gets its layout manager and adapter only when at least one
                    // album came back; an empty result leaves the strip unattached.
                    recycler.setLayoutManager(layoutManager);
                    recycler.setAdapter(mAdapter);
                    // An index beyond the list makes get throw; the catch then leaves the large
                    // view empty instead of crashing.
                    try {
                        ImageUtil.getInstance().show(photo, URL.ImageHost + albums.get(index).getUrl());
                    } catch (Exception e) {

                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error() {

            }
        });
    }

    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View v) {
        finish();
    }

}
