/*
 * Keeps the memo box and the screen's bean in step. On each resume the box is refilled from the
 * bean with the watcher detached, and after that every edit is copied back into the bean.
 */
package com.ralvazo.poem.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.PersonInfoActivity;
import com.ralvazo.poem.base.BaseFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * The "简介" page of PersonInfoActivity: the intro, written into the screen's bean as it is typed.
 */
@ContentView(R.layout.fragment_person_info_memo)
public class PersonInfoMemoFragment extends BaseFragment {
    @ViewInject(R.id.memo)
    EditText memo;

    @Override
    public void onResume() {
        super.onResume();
        // Detached while refilling, so setText does not write the bean's own value back. Before
        // the first add, removing it does nothing.
        memo.removeTextChangedListener(watcher);
        memo.setText(((PersonInfoActivity) mActivity).bean.getMemo());
        memo.addTextChangedListener(watcher);
    }

    /**
     * Created with the fragment, so the same watcher instance is removed and re-added on each
     * resume.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Copies the whole text, so an empty box gives an empty memo.
        @Override
        public void afterTextChanged(Editable s) {
            ((PersonInfoActivity) mActivity).bean.setMemo(s.toString());
        }
    };
}
