/*
 * Shows a menu screen with a themed action bar, a back button, a search button and three buttons
 * that each open ZmsrActivity for one category of poets. initView fills srType with three
 * ShiRenType entries, and ClickEvent picks an entry by its index, so the order of that list must
 * match the button mapping. The search button opens SearchSjmgActivity instead.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.ShiRenType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_sjmg)
public class SjmgActivity extends BaseActivity {

     @ViewInject(R.id.txTitle) TextView txTitle;
     @ViewInject(R.id.actionbar) View actionbar;
     @ViewInject(R.id.btnLeft) ImageButton btnLeft;
     @ViewInject(R.id.btnRight) ImageButton btnRight;
    String ppt = "";
    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("诗家名馆");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setImageResource(R.drawable.search);

        // ClickEvent depends on this order: btnXdsr reads index 0, btnJdsr index 1 and btnGdsr
        // index 2. Reordering these adds would send the wrong category.
        srType.add(new ShiRenType(12, "现代诗人"));
        srType.add(new ShiRenType(22, "近代诗人"));
        srType.add(new ShiRenType(23, "古典诗人"));
    }

     @Event({R.id.btnLeft, R.id.btnRight, R.id.btnXdsr, R.id.btnJdsr, R.id.btnGdsr})
    private void ClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnRight: // 搜索
                startActivity(new Intent(getActivity(), SearchSjmgActivity.class));
                break;
            case R.id.btnXdsr: // 现代诗人
                shiren(srType.get(0));
                break;
            case R.id.btnJdsr: // 近代诗人
                shiren(srType.get(1));
                break;
            case R.id.btnGdsr: // 古典诗人
                shiren(srType.get(2));
                break;
        }
    }

    ShiRenType type;

    /**
     * Stays empty until initView runs. After that it holds exactly the three entries added there.
     */
    private List<ShiRenType> srType = new ArrayList<ShiRenType>();

    /**
     * The chosen ShiRenType travels as the Const.KEY extra. Intent.putExtra only accepts it
     * because ShiRenType is Parcelable or Serializable.
     */
    private void shiren(ShiRenType type) {
        startActivity(new Intent(getActivity(), ZmsrActivity.class).putExtra(Const.KEY, type));
    }

}
