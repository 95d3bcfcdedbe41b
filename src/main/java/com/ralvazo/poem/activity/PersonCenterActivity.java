/*
 * Shows the personal center screen. It has a header with the user's avatar, name, signature and
 * counts, a background picture fetched from the server, and a grid of twelve entries that each
 * open another activity. initView sets up the action bar, starts the background request and builds
 * the grid from two parallel arrays. onResume requests the user info again each time the screen
 * comes back and binds it into the header views. Both requests use the user id stored in
 * preferences, or -1 when none is stored.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.adapter.FuncGridAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.FuncBean;
import com.ralvazo.poem.bean.IListHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.ScrollPictureBean;
import com.ralvazo.poem.bean.ScrollPictureListResultBean;
import com.ralvazo.poem.bean.UserBean;
import com.ralvazo.poem.utils.ImageUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 个人中心
 */
@ContentView(R.layout.activity_person_center)
public class PersonCenterActivity extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.btnRight)
    ImageButton btnRight;
    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.gridview)
    GridView mGrid;
    @ViewInject(R.id.center_bg)
    View centerBg;
    @ViewInject(R.id.avater)
    RoundImageView avater;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.video)
    TextView video;
    @ViewInject(R.id.follow)
    TextView follow;
    @ViewInject(R.id.fans)
    TextView fans;
    @ViewInject(R.id.memo)
    TextView memo;

    private FuncGridAdapter mAdapter;

    /**
     * Filled once in initView, one FuncBean per index of imgArray and textArray, and handed to the
     * grid adapter.
     */
    private ArrayList<FuncBean> funcList;
    /**
     * imgArray and textArray are parallel: index i of each forms grid item i, and the same
     * position picks the target activity in the click switch. Reordering one means reordering the
     * other and the switch.
     */
    private int[] imgArray = {
            R.drawable.member_ico3,
            R.drawable.member_ico4,
            R.drawable.member_ico5,
            R.drawable.member_ico7,
            R.drawable.member_ico8,
            R.drawable.member_ico9,
            R.drawable.member_ico11,
            R.drawable.album,
            R.drawable.wytg,
            R.drawable.member_ico10,
            R.drawable.member_ico12,
            R.drawable.about
    };
    private String[] textArray = {
            "我的诗歌",
            "我的朗诵",
            "我的艺演",
            "我的礼物",
            "我的积分",
            "我的粉丝",
            "关注名家",
            "我的相册",
            "我要推广",
            "我的设置",
            "意见反馈",
            "关于我们"
    };
    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("个人中心");
        btnLeft.setImageResource(R.drawable.back);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.member_ico13);

        loadCenterBg();
        funcList = new ArrayList<>();
        // The loop is bounded by imgArray.length, so textArray must be at least as long or
        // textArray[i] throws ArrayIndexOutOfBoundsException.
        for(int i=0; i<imgArray.length; i++){
            FuncBean bean = new FuncBean(imgArray[i], textArray[i]);
            funcList.add(bean);
        }
        mAdapter = new FuncGridAdapter(getActivity(), funcList, mGrid);
        mGrid.setAdapter(mAdapter);
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is the array index. For example, position 7 is the "我的相册"
                // item with R.drawable.album and opens AlbumCenterActivity; any position outside 0
                // to 11 does nothing.
                switch (i){
                    case 0:
                        startActivity(new Intent(getActivity(), MyPoemActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), MyReadPoemActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), MyYanYiActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), GiftActivity.class));
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), MyScoreActivity.class));
                        break;
                    case 5:
                        startActivity(new Intent(getActivity(), MyFansActivity.class));
                        break;
                    case 6:
                        startActivity(new Intent(getActivity(), MyFocusActivity.class));
                        break;
                    case 7:
                        startActivity(new Intent(getActivity(), AlbumCenterActivity.class));
                        break;
                    case 8:
                        startActivity(new Intent(getActivity(), PromoteActivity.class));
                        break;
                    case 9:
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        break;
                    case 10:
                        startActivity(new Intent(getActivity(), FeedBackActivity.class));
                        break;
                    case 11:
                        startActivity(new Intent(getActivity(), AboutActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取个人中心上方背景图片
     */
    private void loadCenterBg(){
        // Concatenating with "" turns the stored int into the request string, so a stored 42
        // becomes "42" and a missing id becomes "-1".
        String id = PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "";
        ScrollPictureListResultBean.getScrollPictures(getActivity(), "7", id, "0", "1", new IListHttpResult<ScrollPictureBean>() {
            @Override
            public void success(List<ScrollPictureBean> list) {
                // Only the first picture of the first returned entry is used. A null or empty
                // list, or an empty picture list, leaves the background as it was.
                if(list != null && list.size() > 0){
                    if(list.get(0).getPicList().size() > 0){
                        try{
                        // The server returns a relative path that is appended to URL.ImageHost,
                        // with R.drawable.member_bg passed as the default image. Any exception is
                        // swallowed, so a bad entry leaves the current background in place.
                        ImageUtil.getInstance().show(centerBg, URL.ImageHost + list.get(0).getPicList().get(0).getUrl(), R.drawable.member_bg);
                        }catch (Exception e){
                        }
                    }
                }
            }

            // A failed request is ignored and the header keeps its layout background.
            @Override
            public void error() {
            }
        });
    }

    /**
     * Called from onResume rather than initView, so the header reloads after returning from
     * PersonInfoActivity or any other screen opened from here.
     */
    private void initInfo(){
        UserBean.getUserInfo(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", new IObjectHttpResult<UserBean>() {
            @Override
            public void success(UserBean object) {
                bindInfo(object);
            }

            @Override
            public void error() {

            }
        });
    }

    private void bindInfo(UserBean bean){
        // The avatar load sits in its own try block, so a failure there still lets the text fields
        // below be filled.
        try{
        ImageUtil.getInstance().showAvater(avater, bean.getIcon());
        }catch (Exception e){
        }
        name.setText(bean.getNickName());
        memo.setText(bean.getSignature());
        // %d requires the count getters to return integer types; for example 3 gives "艺演:3". A
        // non-integer value would throw IllegalFormatConversionException.
        video.setText(String.format("艺演:%d", bean.getPoetryArtCount()));
        follow.setText(String.format("关注:%d", bean.getConcernCount()));
        fans.setText(String.format("粉丝:%d", bean.getFansCount()));
    }

    /**
     * xUtils routes clicks on these ids here. R.id.edit has no injected field but is still bound
     * from the layout.
     */
    @Event({R.id.btnLeft, R.id.btnRight, R.id.avater, R.id.name, R.id.edit})
    private void ClickEvent(View v){
        switch (v.getId()){
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight:
                startActivity(new Intent(getActivity(), MessageListActivity.class));
                break;
            // The edit button, the avatar and the name all fall through to the same profile
            // editing screen.
            case R.id.edit:
            case R.id.avater:
            case R.id.name:
                startActivity(new Intent(getActivity(), PersonInfoActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initInfo();
    }
}
