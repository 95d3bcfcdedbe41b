/*
 * Lists the counties of the city stored on the login user and records the chosen county on that
 * user. Like CityActivity, it fills an AddressAdapter through a shared list, here requesting
 * "COUNTY" with the city id. Tapping a row stores that row's id and name and closes the screen.
 * The left button closes it without storing anything.
 */
package com.ralvazo.poem.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Applicationc;
import com.ralvazo.poem.R;
import com.ralvazo.poem.adapter.AddressAdapter;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.AddressBean;
import com.ralvazo.poem.bean.IListHttpResult;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_address)
public class CountyActivity extends BaseActivity {
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.list)
    ListView mList;
    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    /**
     * Shared with the adapter. itemClick reads the tapped row from it by position, so the list and
     * the adapter must stay in step.
     */
    List<AddressBean> mDatas;
    AddressAdapter mAdapter;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("区域");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        mDatas = new ArrayList<>();
        mAdapter = new AddressAdapter(getActivity(), mDatas);
        mList.setAdapter(mAdapter);
        loadCounty();
    }

    private void loadCounty() {
        // The city id is read from the login user. CityActivity sets it just before opening this
        // screen; if the screen is reached another way, whatever city id the user already holds is
        // used.
        AddressBean.getData(getActivity(), "COUNTY", Applicationc.getInstance().getLoginUser().getCityId(), new IListHttpResult<AddressBean>() {
            @Override
            public void success(List<AddressBean> list) {
                mAdapter.addAll(list);
            }

            @Override
            public void error() {

            }
        });
    }

    @Event(R.id.btnLeft)
    private void ClickEvent(View v) {
        finish();
    }

    @Event(value = R.id.list, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDatas directly, since the list has no header rows.
        AddressBean bean = mDatas.get(position);
        Applicationc.getInstance().getLoginUser().setCountyId(bean.getId());
        Applicationc.getInstance().getLoginUser().setCounty(bean.getName());
        // Unlike CityActivity, no further screen opens, so the address selection ends here.
        finish();
    }
}
