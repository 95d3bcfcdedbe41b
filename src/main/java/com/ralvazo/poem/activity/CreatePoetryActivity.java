/*
 * Lets the user compose a poem and publish it: a title set through a validated dialog, a type
 * picked from a menu, rich-text content, an intro, an explanation and optional photos. Views and
 * click handlers are bound by xUtils annotations, and initView fills the type table and builds the
 * photo grid. Submitting runs checkInput, then uploadPhoto, which uploads any chosen photos first
 * and calls submit only from the upload success callback; without photos submit runs straight
 * away. The photo grid and onActivityResult share the pics list, and the type dialog reads menus
 * and types by the same position.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.bigkoo.alertview.OnItemClickListener;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.IHttpResult;
import com.ralvazo.poem.bean.IObjectHttpResult;
import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.bean.PoetryType;
import com.ralvazo.poem.bean.UploadBean;
import com.ralvazo.poem.utils.FileUtil;
import com.ralvazo.poem.utils.IOSCommonDialogUtil;
import com.ralvazo.poem.utils.ImageLayoutUtil;
import com.ralvazo.poem.utils.PrefUtil;
import com.ralvazo.poem.utils.ToastUtil;
import com.ralvazo.poem.widget.FixGridLayout;
import com.ralvazo.poem.widget.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_create_poetry)
public class CreatePoetryActivity extends BaseActivity {

    @ViewInject(R.id.title)
    TextView poemTitle;

    @ViewInject(R.id.type)
    TextView txType;

    @ViewInject(R.id.content)
    RichEditor contentInput;

    @ViewInject(R.id.intro)
    EditText introInput;

    @ViewInject(R.id.imageLayout)
    FixGridLayout imageLayout;

    @ViewInject(R.id.actionbar)
    View actionbar;

    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;

    @ViewInject(R.id.txTitle)
    TextView txTitle;

    @ViewInject(R.id.pw_spinner)
    ProgressWheel pw;

    @ViewInject(R.id.explain)
    EditText explainInput;

    ImageLayoutUtil imageLayoutUtil;

    /**
     * Local paths of the chosen photos; onActivityResult appends to it, and the grid's getImages
     * callback replaces it.
     */
    List<String> pics = new ArrayList<>();

    Bitmap bitmap;
    String title, content;
    String explain = "";

    String intro = "";

    IOSCommonDialogUtil commonDialogUtil;

    /**
     * Labels for the type dialog; each index must match the entry at the same index in types,
     * because the chosen position is looked up in both.
     */
    String[] menus = {"新诗", "散文诗", "诗词", "诗评论"};

    private List<PoetryType> types = new ArrayList<>();

    /**
     * Numeric id of the chosen type, kept as a string; stays null until a type is picked, and
     * checkInput rejects it while empty.
     */
    String poem_type;
    /**
     * Id returned by the photo upload; stays empty when no photos were chosen and is sent as it
     * is.
     */
    private String picUuid = "";
    FormEditText titleForm;

    @Override
    protected void initView() {
        super.initView();
        //设置标题
        txTitle.setText("发布诗歌");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        // Ids are paired with the menus labels by order, so position 3 gives the label 诗评论 and the
        // id 31.
        types.add(new PoetryType(10, "新诗"));
        types.add(new PoetryType(30, "散文诗"));
        types.add(new PoetryType(29, "诗词"));
        types.add(new PoetryType(31, "诗评论"));
        contentInput.setPlaceholder("请输入诗歌内容");
        showPhoto();
    }

    private void showPhoto() {
        // The grid gets pics and a callback: tapping add opens the photo picker without cropping
        // under request code 1, which onActivityResult checks for.
        imageLayoutUtil = new ImageLayoutUtil(getActivity(), imageLayout, pics, true, new ImageLayoutUtil.IClick() {
            @Override
            public void addImage() {
                startActivityForResult(new Intent(getActivity(), CommPhotoActivity.class).putExtra("path_photo", "/data/com.ralvazo.poem/photo/").putExtra("userCrop", false).putExtra("type", "content"), 1);
            }

            @Override
            public void getImages(List<String> images) {
                pics = images;
            }
        });
        imageLayoutUtil.showImages();
    }

    /**
     * xUtils binds these view ids to this method as click handlers.
     */
    @Event({R.id.title, R.id.btnLeft, R.id.submit, R.id.type})
    private void ClickEvent(View v) {//按钮监听
        switch (v.getId()) {
            case R.id.title:
                showTitleDialog();
                break;
            case R.id.btnLeft:
                finish();
                break;
            case R.id.submit:
                checkInput();
                break;
            case R.id.type:
                showPoemTypeDialog();
                break;
        }
    }

    /**
     * Each toolbar button applies one RichEditor command to the current selection; the heading
     * buttons pass their level, 1 to 6.
     */
    @Event({R.id.action_undo,
            R.id.action_redo,
            R.id.action_bold,
            R.id.action_italic,
            R.id.action_underline,
            R.id.action_heading1,
            R.id.action_heading2,
            R.id.action_heading3,
            R.id.action_heading4,
            R.id.action_heading5,
            R.id.action_heading6,
            R.id.action_indent,
            R.id.action_outdent,
            R.id.action_align_left,
            R.id.action_align_center,
            R.id.action_align_right
    })
    private void editorEvent(View v) {//编辑器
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
        // Content, explanation and intro are read from the views here, while title is only filled
        // when the title dialog is confirmed with valid input.
        content = contentInput.getHtml();
        explain = explainInput.getText().toString();
        intro = introInput.getText().toString();
        // Checks run in the order title, type, content; the first missing one is reported and
        // nothing is sent. Explanation and intro may be empty.
        if (TextUtils.isEmpty(title)) {
            ToastUtil.show(getActivity(), "请先输入诗歌标题");
        } else if (TextUtils.isEmpty(poem_type)) {
            ToastUtil.show(getActivity(), "请先选择诗歌类型");
        } else if (TextUtils.isEmpty(content)) {
            ToastUtil.show(getActivity(), "请先输入诗歌内容");
        } else {
            uploadPhoto();
        }
    }

    /**
     * 图片上传
     */
    private void uploadPhoto() {
        // With photos, submit runs only inside the upload success callback, so picUuid is known
        // before the poem is sent; after an upload error submit is not called.
        if (pics.size() > 0 && imageLayoutUtil != null) {
            UploadBean.UploadPhoto(getActivity(), pics, "", pw, new IObjectHttpResult<String>() {
                @Override
                public void success(String object) {
                    picUuid = object;
                    submit();
                }

                @Override
                public void error() {

                }
            });
        } else submit();
    }

    /**
     * 提交诗歌
     */
    private void submit() {
        // Sends the stored user id (the string "-1" when none is stored), the current time in
        // milliseconds as text and the fields gathered by checkInput; on success it toasts and
        // closes the screen.
        PoemBean.addPoem(getActivity(), PrefUtil.getInstance().getInt(getActivity(), Const.USER_ID, -1) + "", title,
                content, System.currentTimeMillis() + "", intro, poem_type, picUuid, "", explain,
                new IHttpResult() {
                    @Override
                    public void success() {
                        ToastUtil.show(getActivity(), "发布成功");
                        finish();
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    private void showPoemTypeDialog() {
        commonDialogUtil = new IOSCommonDialogUtil(getActivity(), "诗歌类型", menus, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The tapped position indexes both arrays: position 2 shows 诗词 and sets poem_type
                // to "29".
                txType.setText(menus[position]);
                poem_type = types.get(position).getId() + "";
            }
        });
        commonDialogUtil.show();
    }

    private void showTitleDialog() {
        View v = View.inflate(getActivity(), R.layout.layout_poem_title_input, null);
        // The edit box is prefilled with the current title so an earlier title can be edited.
        titleForm = (FormEditText) v.findViewById(R.id.title);
        titleForm.setText(title);
        // all the EditText fields to check:
        FormEditText[] allFields = {titleForm};
        commonDialogUtil = new IOSCommonDialogUtil(getActivity(), "", v, new IOSCommonDialogUtil.IDialog() {

            @Override
            public void Confirm() {
                boolean allValid = true;
                for (FormEditText field : allFields) {
                    // testValidity is called before the &&, so every field is checked and shows
                    // its own error even after an earlier field failed.
                    allValid = field.testValidity() && allValid;
                }
                // The dialog stays open while the input is invalid; only a valid title is stored
                // and shown.
                if (allValid) {
                    title = titleForm.getText().toString();
                    poemTitle.setText(title);
                    commonDialogUtil.dismiss();
                }
            }

            @Override
            public void Cancel() {

            }
        });
        commonDialogUtil.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick adds nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String imageUrl;
            // The picker returns either a content Uri, turned into a file path, or a ready path
            // string; the grid is redrawn after either.
            if (data.hasExtra("BitmapUri")) {
                Uri uri = (Uri) data.getExtras().get("BitmapUri");
                imageUrl = FileUtil.getRealPathFromURI(getActivity(), uri);
                pics.add(imageUrl);
            } else if (data.hasExtra("BitmapUrl")) {
                imageUrl = data.getExtras().getString("BitmapUrl");
                pics.add(imageUrl);
            }
            imageLayoutUtil.showImages();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
