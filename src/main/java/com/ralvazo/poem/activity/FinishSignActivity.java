/*
 * Edits the signature on the layout shared with the name screen, changing only the title and hint.
 * It prefills from the login user, and on "完成" it writes the trimmed text with setSignature and
 * closes. Back closes without writing.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_finish_name)
public class FinishSignActivity extends BaseActivity {
    /**
     * Trimmed signature from the last save, read only within checkInput.
     */
    String name;
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.txRight)
    TextView txRight;
    @ViewInject(R.id.name)
    FormEditText nameForm;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("签名");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        txRight.setVisibility(View.VISIBLE);
        txRight.setText("完成");
        nameForm.setHint("请输入签名");
        // If no login user is available, the exception is swallowed and the field starts blank.
        try {
            nameForm.setText(Applicationc.getInstance().getLoginUser().getSignature());
        } catch (Exception e) {

        }
    }

    @Event({ R.id.btnLeft, R.id.txRight })
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.txRight:
                checkInput();
                break;
        }
    }

    private void checkInput() {
        // The write and close happen only when testValidity passes; "  abc  " is stored as "abc",
        // and "" is later shown as "未设置" by FinishInfoActivity.
        if (nameForm.testValidity()) {
            name = nameForm.getText().toString().trim();
            Applicationc.getInstance().getLoginUser().setSignature(name);
            finish();
        }
    }
}
