/*
 * Lists provinces fetched from the server. Tapping one stores its id and name on the in-memory
 * login user, then closes this screen and opens CityActivity so the user can go on to pick a city.
 * The list starts empty and fills when the request returns.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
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
public class ProvinceActivity extends BaseActivity {

    @ViewInject(R.id.actionbar)
    View actionbar;
    @ViewInject(R.id.btnLeft)
    ImageButton btnLeft;
    @ViewInject(R.id.txTitle)
    TextView txTitle;
    @ViewInject(R.id.list)
    ListView mList;
    List<AddressBean> mDatas;
    AddressAdapter mAdapter;

    @Override
    protected void initView() {
        super.initView();
        txTitle.setText("省份");
        actionbar.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btnLeft.setImageResource(R.drawable.back);
        mDatas = new ArrayList<>();
        mAdapter = new AddressAdapter(getActivity(), mDatas);
        mList.setAdapter(mAdapter);
        loadProvince();
    }

    private void loadProvince() {
        // Asks for the "PROVINCE" type with 0 as its second argument. On error the callback does
        // nothing, so the list stays empty.
        AddressBean.getData(getActivity(), "PROVINCE", 0,
                new IListHttpResult<AddressBean>() {
                    @Override
                    public void success(List<AddressBean> list) {
                        // itemClick looks rows up in mDatas by position, so it relies on the
                        // adapter keeping its rows in that same list.
                        mAdapter.addAll(list);
                    }

                    @Override
                    public void error() {

                    }
                });
    }

    @Event(value = {R.id.btnLeft})
    private void ClickEvent(View view) {
        switch (view.getId()) {
            case R.id.btnLeft:
                finish();
                break;
        }
    }

    /**
     * Only the in-memory login user is changed; this screen does not save the choice anywhere.
     */
    @Event(value = {R.id.list}, type = AdapterView.OnItemClickListener.class)
    private void itemClick(AdapterView<?> parent, View view, int position, long id) {
        AddressBean bean = mDatas.get(position);
        Applicationc.getInstance().getLoginUser().setProvinceId(bean.getId());
        Applicationc.getInstance().getLoginUser().setProvince(bean.getName());
        // finish() comes first, so this screen leaves the back stack and going back from the city
        // screen skips it.
        finish();
        startActivity(new Intent(getActivity(), CityActivity.class));
    }
}
