/*
 * Lets the user compose a rich-text post for the item whose id arrives in the launching intent,
 * attach pictures, and send it. initView reads the id and title extras and finishes at once when
 * the id is absent or -1. showPhoto wires an ImageLayoutUtil that renders the pics list and
 * launches CommPhotoActivity for new images, whose results come back through onActivityResult.
 * Submitting runs checkInput, then uploadPhoto, then submit: pictures are uploaded first and the
 * returned value is kept in picUuid before the feedback request is sent. On success a refresh
 * event is posted on EventBus and the screen closes.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.LeiTaiBean;
import com.ralvazo.poem.bean.UploadBean;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.ImageLayoutUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.FixGridLayout;
import com.ralvazo.poem.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_activity_feedback)
public class ActivityFeedback extends BaseActivity {
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;
    @ViewInject(R.id.content)
    RichEditor contentInput;
    @ViewInject(R.id.imageLayout)
    FixGridLayout imageLayout;
    /**
     * Paths of attached images. onActivityResult appends to it, the ImageLayoutUtil callback
     * replaces it, and uploadPhoto reads its size to decide whether an upload comes before submit.
     */
    List<String> pics = new ArrayList<>();
    /**
     * Target id taken from the Const.KEY extra; -1 means it is missing and closes the activity.
     */
    int id;
    String title;
    ImageLayoutUtil imageLayoutUtil;
    Bitmap bitmap;
    String content;
    /**
     * Value returned by the picture upload; it stays null when no pictures are attached and is
     * passed to submit as it is.
     */
    String picUuid;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("发表作品");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // Both failing checks call finish and skip the rest of the setup, so showPhoto never runs
        // and imageLayoutUtil stays null for a launch without a valid id.
        if (!getIntent().hasExtra(Const.KEY)) {
            finish();
        } else {
            id = getIntent().getExtras().getInt(Const.KEY, -1);
            if (id == -1) {
                finish();
            } else {
                title = getIntent().getExtras().getString(Const.KEY_TITLE, "");
                txTitle.setText(title);
                // The placeholder depends on the exact title text the caller passes; any other
                // title, including the empty default, gets the second placeholder.
                if (title.equals("发布作品")) {
                    contentInput.setPlaceholder("作品内容");
                } else {
                    contentInput.setPlaceholder("活动动态");
                }
                showPhoto();
            }
        }
    }

    private void showPhoto() {
        // The callbacks tie the grid to pics: addImage starts the picker with request code 1,
        // which onActivityResult matches.
        imageLayoutUtil = new ImageLayoutUtil(getActivity(), imageLayout, pics, true, new ImageLayoutUtil.IClick() {
            @Override
            public void addImage() {
                startActivityForResult(new Intent(getActivity(), CommPhotoActivity.class).putExtra("path_photo"
                        , "/data/com.ralvazo.poem/cache/").putExtra("userCrop", false).putExtra("type", "content"), 1);
            }

            @Override
            public void getImages(List<String> images) {
                // Takes the list reported by ImageLayoutUtil as the new pics, so later additions
                // and the upload use whatever list it hands back.
                pics = images;
            }
        });
        imageLayoutUtil.showImages();
    }

    @Event(value = {R.id.btnLeft, R.id.submit})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.submit:
                checkInput();
                break;
        }
    }

    @Event(value = {R.id.action_undo, R.id.action_redo, R.id.action_bold, R.id.action_italic, R.id.action_underline,
            R.id.action_heading1, R.id.action_heading2, R.id.action_heading3, R.id.action_heading4, R.id.action_heading5
            , R.id.action_heading6, R.id.action_indent, R.id.action_outdent, R.id.action_align_left, R
            .id.action_align_center, R.id.action_align_right})
    private void editorEvent(View v) {
        switch (v.getId()) {
            case R.id.action_undo:
                contentInput.undo();
                break;
            case R.id.action_redo:
                contentInput.redo();
                break;
            case R.id.action_bold:
                contentInput.setBold();
                break;
            case R.id.action_italic:
                contentInput.setItalic();
                break;
            case R.id.action_underline:
                contentInput.setUnderline();
                break;
            case R.id.action_heading1:
                contentInput.setHeading(1);
                break;
            case R.id.action_heading2:
                contentInput.setHeading(2);
                break;
            case R.id.action_heading3:
                contentInput.setHeading(3);
                break;
            case R.id.action_heading4:
                contentInput.setHeading(4);
                break;
            case R.id.action_heading5:
                contentInput.setHeading(5);
                break;
            case R.id.action_heading6:
                contentInput.setHeading(6);
                break;
            case R.id.action_indent:
                contentInput.setIndent();
                break;
            case R.id.action_outdent:
                contentInput.setOutdent();
                break;
            case R.id.action_align_left:
                contentInput.setAlignLeft();
                break;
            case R.id.action_align_center:
                contentInput.setAlignCenter();
                break;
            case R.id.action_align_right:
                contentInput.setAlignRight();
                break;

        }
    }

    private void checkInput() {
        // getHtml returns markup, so formatting alone can count as content; only an empty result
        // shows the toast.
        content = contentInput.getHtml();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getActivity(), "请先输入内容");
        } else {
            uploadPhoto();
        }
    }

    private void uploadPhoto() {
        // With no pictures the upload is skipped, and submit runs directly with picUuid unchanged.
        if (pics.size() > 0 && imageLayoutUtil != null) {
            UploadBean.UploadPhoto(getActivity(), pics, "", pw, new IObjectHttpResult<String>() {
                @Override
                public void success(String object) {
                    picUuid = object;
                    // submit is called only from the upload's success callback, so a failed upload
                    // leaves the post unsent and shows no message here.
                    submit();
                }

                @Override
                public void error() {

                }
            });
        } else {
            submit();
        }
    }

    private void submit() {
        // Every argument is sent as a string: the stored user id (-1 if none is saved), the target
        // id, the HTML, the upload result, and the current time in milliseconds.
        LeiTaiBean.feedback(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const
                .USER_ID, -1) + "", id + "", content, picUuid, "", System.currentTimeMillis() + ""
                , "0", "0", "0", "0", new IHttpResult() {
                    @Override
                    public void success() {
                        // Screens subscribed to this string event reload their lists.
                        EventBus.getDefault().post("ttlt_feedback_refresh");
                        // Removes the cached picker files once the post is stored.
                        FileUtil.deleteDirectory("sdcard/data/com.ralvazo.poem/cache/", false);
                        finish();
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The picker may return either a content Uri, which is resolved to a file
                    // path, or a plain path string. Either one is appended to pics, and the grid
                    // is redrawn.
                    if (data.hasExtra("BitmapUri")) {
                        Uri uri = (Uri) data.getExtras().get("BitmapUri");

                        String imageUrl = FileUtil.getRealPathFromURI(getActivity(), uri);
                        pics.add(imageUrl);
                    } else if (data.hasExtra("BitmapUrl")) {
                        String imageUrl = data.getExtras().getString("BitmapUrl");
                        pics.add(imageUrl);
                    }
                    imageLayoutUtil.showImages();
                    break;

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
