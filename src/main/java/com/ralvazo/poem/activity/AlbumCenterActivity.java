/*
 * Shows the user's album pictures in a four-column grid followed by an add entry, and uploads new
 * pictures into the album. loadAlbums rebuilds the shared albums list from the server and always
 * appends a PictureBean(1) as the last item. Tapping any other item opens AlbumActivity at that
 * position, while tapping the last one starts CommPhotoActivity. The chosen picture flows through
 * onActivityResult to uploadImage, then bindAlbum links the returned value to the user, and a
 * successful bind reloads the grid.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.AlbumAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.AlbumBean;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.UploadBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_album_center)
public class AlbumCenterActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;
    @ViewInject(R.id.recycler)
    RecyclerView recycler;
    /**
     * Backing list shared with mAdapter. It is cleared and refilled in place, so the adapter keeps
     * the same reference.
     */
    List<PictureBean> albums;
    AlbumAdapter mAdapter;
    Bitmap bitmap;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("我的相册");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        albums = new ArrayList<>();
        mAdapter = new AlbumAdapter(getActivity(), albums);
        mAdapter.setItemClickListener(new AlbumAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Because the add entry is appended last, every other position matches the
                // flattened index that AlbumActivity rebuilds from the same request.
                if (position != albums.size() - 1)
                    startActivity(new Intent(getActivity(), AlbumActivity.class).putExtra(Const.KEY, position));
                else {
                    // the last item is the "add photo" entry
                    startActivityForResult(new Intent(getActivity(), CommPhotoActivity.class).putExtra(
                            "path_photo", "/data/com.ralvazo.poem/photo/").putExtra("userCrop", false).putExtra
                            ("type", "cover"),
                            1);
                }
            }
        });
        recycler.setLayoutManager(new GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false));
        recycler.setAdapter(mAdapter);
        loadAlbums();
    }

    private void loadAlbums() {
        UserBean.getAlbum(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IListHttpResult<AlbumBean>() {
            @Override
            public void success(List<AlbumBean> list) {
                // Clearing first keeps repeated loads, such as the one after a bind, from
                // duplicating pictures or add entries.
                albums.clear();
                if (list != null && list.size() > 0) {
                    for (AlbumBean album : list) {
                        albums.addAll(album.getImages());
                    }
                }
                // Added even when the list is null or empty, so the grid always holds at least the
                // add item.
                albums.add(new PictureBean(1));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data.hasExtra("BitmapUri")) {
                        Uri uri = (Uri) data.getExtras().get("BitmapUri");
                        String path = FileUtil.getRealPathFromURI(getActivity(), uri);
                        uploadImage(path);
                    } else if (data.hasExtra("BitmapUrl")) {
                        String path = data.getExtras().getString("BitmapUrl").replace("file:///", "/");
                        uploadImage(path);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadImage(String path) {
        // The upload's success value is passed on as the uuid for bindAlbum; the picture appears
        // in the grid only after both calls succeed.
        UploadBean.UploadPhoto(getActivity(), path, "", pw, new IObjectHttpResult<String>() {
            @Override
            public void success(String object) {
                bindAlbum(object);
            }

            @Override
            public void error() {

            }
        });
    }

    private void bindAlbum(String uuid) {
        UserBean.addPhotoByUuid(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", uuid, new IHttpResult() {
            @Override
            public void success() {
                ToastUtil.show(getActivity(), "图片上传成功");
                // Reloads from the server instead of inserting locally, so the grid follows the
                // server's order.
                loadAlbums();
            }

            @Override
            public void error() {

            }
        });
    }
}
