/*
 * Runs the home screen, a carousel of five images with five indicator dots. The carousel position
 * modulo 5 picks one of five sections: it fills that section's dot and sets the button label and
 * tagline. The button then opens that section's screen, or the login screen when no user is logged
 * in. On start it registers a push alias for a logged-in user and checks for an update, offering a
 * dialog that opens a download screen. The back key only closes the screen when pressed twice
 * within two seconds.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.MainItemAdapter2;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.VersionBean;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.ScreenTools;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.fancycoverflow.FancyCoverFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Stays null until an update check succeeds; each success builds and shows a new dialog.
     */
    IOSCommonDialogUtil iosCommonDialogUtil;

    @ViewInject(R.id.image_switch_view)
    FancyCoverFlow fancyCoverFlow;

    MainItemAdapter2 mainItemAdapter;

    @ViewInject(R.id.p0)
    ImageView p0;
    @ViewInject(R.id.p1)
    ImageView p1;
    @ViewInject(R.id.p2)
    ImageView p2;
    @ViewInject(R.id.p3)
    ImageView p3;
    @ViewInject(R.id.p4)
    ImageView p4;

    /**
     * Indicator dots indexed by position modulo their count, so selectedTab can update them in one
     * loop instead of five separate branches.
     */
    ImageView imgs[] = new ImageView[5];

    @ViewInject(R.id.btnText)
    TextView btnText;

    @ViewInject(R.id.copy)
    TextView copy;

    /**
     * Current section, 0 to 4, as set by selectedTab. It starts at 2, so the button opens section
     * 2 even before any selection arrives, and it also offsets the initial carousel selection: 2 +
     * 60 * 4 = 242, and 242 % 5 = 2, so the first selection matches this value.
     */
    int action = 2;

    @Override
    protected void initView() {
        super.initView();
        // Five images handed to the carousel adapter; the count matches the five dots and the five
        // cases in selectedTab and ClickEvent.
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.ttlt);
        list.add(R.drawable.ls_pic);
        list.add(R.drawable.yc_pic);
        list.add(R.drawable.mg_pic);
        list.add(R.drawable.sgyy);

        imgs[0] = p0;
        imgs[1] = p1;
        imgs[2] = p2;
        imgs[3] = p3;
        imgs[4] = p4;

        mainItemAdapter = new MainItemAdapter2(getActivity(), list);
        int width = ScreenTools.instance(getActivity()).getScreenWidth();
        // Spacing scales with screen width against a 720-pixel reference, multiplying before
        // dividing to keep integer precision: at width 1080, -160 * 1080 / 720 = -240.
        fancyCoverFlow.setSpacing((-160) * width / 720);
        fancyCoverFlow.setAdapter(mainItemAdapter);
        fancyCoverFlow.setUnselectedScale(0.8f);
        // start well inside the list so the carousel can scroll both ways
        fancyCoverFlow.setSelection(action + 60 * 4);
        // Each carousel selection goes through selectedTab, which keeps action, the dots and the
        // texts in step.
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTab(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The alias is set only with a logged-in user, using that user's id as a string; the
        // callback just prints the alias and ignores the result code.
        if (Applicationc.getInstance().getLoginUser() != null) {
            JPushInterface.setAlias(getActivity(), Applicationc.getInstance().getLoginUser().getId() + "", new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                    System.out.println("alias:" + s);
                }
            });
        }

        checkUpdate();
    }

    /**
     * Asks for version info. On success it always shows a confirm dialog; Confirm opens the
     * download screen with the apk url and version and closes this screen, while Cancel and error
     * do nothing.
     */
    private void checkUpdate() {
        VersionBean.checkUpdate(getActivity(), new IObjectHttpResult<VersionBean>() {
            @Override
            public void success(final VersionBean object) {
                // Held in a final local so the dialog's Confirm callback can read it later.
                final String downloadUrl = object.getApkUrl();

                iosCommonDialogUtil = new IOSCommonDialogUtil(getActivity(), "下载并安装新版本?", new IOSCommonDialogUtil.IDialog() {
                    @Override
                    public void Confirm() {
                        startActivity(new Intent(getActivity(), CommDownloadActivity.class)
                                .putExtra(Const.KEY, downloadUrl).putExtra(Const.KEY_VERSION, object.getAppVersion()));
                        finish();
                    }

                    @Override
                    public void Cancel() {
                    }
                });
                iosCommonDialogUtil.show();
            }

            @Override
            public void error() {

            }
        });
    }

    /**
     * Maps a carousel position to a section by taking it modulo 5, e.g. position 243 gives 3 and
     * position 245 gives 0. It fills only that section's dot and empties the other four. No
     * default case is needed because a non-negative position modulo 5 is always 0 to 4.
     */
    private void selectedTab(int position) {
        action = position % imgs.length;
        for (int i = 0; i < imgs.length; i++) {
            if (action == i) {
                imgs[i].setImageResource(R.drawable.point1);
            } else {
                imgs[i].setImageResource(R.drawable.point0);
            }
        }
        switch (action) {
            case 0:
                btnText.setText("超级活动");
                copy.setText("以诗会友 如切如磋 如琢如磨");
                break;
            case 1:
                btnText.setText("诗歌朗诵");
                copy.setText("关关雎鸠 在河之洲 窈窕淑女 君子好逑");
                break;
            case 2:
                btnText.setText("原创诗歌");
                copy.setText("笔落惊风雨 诗成泣鬼神");
                break;
            case 3:
                btnText.setText("诗家名馆");
                copy.setText("一代又一代中国人的根和财富");
                break;
            case 4:
                btnText.setText("诗歌艺演");
                copy.setText("接天莲叶无穷碧 映日荷花别样红");
                break;
        }
    }

    /**
     * A login check comes first; only a logged-in user reaches the screen picked by action.
     */
    @Event(value = R.id.btnNext, type = View.OnClickListener.class)
    private void ClickEvent(View v) {
        if (Applicationc.getInstance().getLoginUser() == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            switch (action) {
                case 0:
                    startActivity(new Intent(getActivity(), TtltActivity2.class));
                    break;
                case 1:
                    startActivity(new Intent(getActivity(), SglsActivity.class));
                    break;
                case 2:
                    startActivity(new Intent(getActivity(), YcsgActivity.class));
                    break;
                case 3:
                    startActivity(new Intent(getActivity(), SjmgActivity.class));
                    break;
                case 4:
                    startActivity(new Intent(getActivity(), SgyyActivity.class));
                    break;
            }
        }
    }

    /**
     * Opens the personal center for a logged-in user, otherwise the login screen.
     */
    @Event(value = R.id.personCenter)
    private void personCenter(View v) {
        if (Applicationc.getInstance().getLoginUser() != null) {
            startActivity(new Intent(getActivity(), PersonCenterActivity.class));
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * Consumes the back key by returning true, so the default back handling never runs; back()
     * alone decides whether to close.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Time of the last back press that showed the prompt. It starts at 0, so the first press
     * always shows the prompt.
     */
    private long exitTime = 0;

    /**
     * A second press within 2000 ms of the prompt closes the screen. Example: prompt at t, next
     * press at t + 1500 finishes; a press at t + 2500 instead shows the prompt again and restarts
     * the window.
     */
    private void back() {
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtil.show(this, "再按一次后退键退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }

    }
}
