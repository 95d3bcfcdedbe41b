/*
 * Tests the recitation list adapter by drawing a single row outside any screen and clicking its
 * buttons. Sharing, praising and sending flowers must each update that row's counters, and flowers
 * also lower the giver's stored integral. A giver without enough points is sent to recharge
 * instead. The row field is reused by counter, so each redraw recycles the same view.
 */
package com.ralvazo.poem.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.activity.CommentActivity;
import com.ralvazo.poem.activity.MyScoreActivity;
import com.ralvazo.poem.activity.PlayTest;
import com.ralvazo.poem.base.BaseActivity;
import com.ralvazo.poem.bean.LangSongBean;
import com.ralvazo.poem.server.Store;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LangSongAdapterTest extends PlayTest {

    private LangSongAdapter adapter;
    private ListView list;
    private View row;

    /** The row drawn again, as the list does after notifyDataSetChanged, and one of its counters. */
    private String counter(int id) {
        // Passing the current row as convertView makes the adapter rebind that view, so the text
        // read afterwards reflects the bean's new counts.
        row = adapter.getView(0, row, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowSharesPraisesSendsFlowersAndOpensTheComments() {
        BaseActivity host = host();
        // The recitation belongs to a separate user, while the second user, made with host and
        // 100, is the one who clicks.
        LangSongBean bean = recitation(host, user(null, 0, 0));
        long me = user(host, 100, 0);
        list = new ListView(host);
        adapter = new LangSongAdapter(host, new ArrayList<>(Collections.singletonList(bean)));
        row = adapter.getView(0, null, list);
        assertEquals("静夜思", ((TextView) row.findViewById(R.id.content)).getText().toString());

        row.findViewById(R.id.btnShare).performClick();
        // The share count arrives later, so the test polls by redrawing the row until it reads 1.
        waitFor(() -> "1".equals(counter(R.id.icon6)));
        row.findViewById(R.id.btnZan).performClick();
        waitForToast("点赞成功");
        assertEquals("1", counter(R.id.icon1));
        row.findViewById(R.id.btnFlower).performClick();
        sendFlowers("4");
        waitForToast("成功送花");
        assertEquals("4", counter(R.id.icon4));
        // After four flowers the giver's integral reads 60, down from the 100 the user was made
        // with.
        assertEquals(60, Store.num(server.store.find("user", me).get("integral")));

        // The comment screen opens with module "5" and this recitation's id as the theme.
        row.findViewById(R.id.btnComment).performClick();
        Intent comment = shadowOf(host).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("5", comment.getStringExtra(Const.KEY_MODULE));
        assertEquals(bean.getId(), comment.getIntExtra(Const.KEY_THEME, -1));
    }

    @Test
    public void flowersBeyondTheBalanceLeadToRecharge() {
        BaseActivity host = host();
        LangSongBean bean = recitation(host, user(null, 0, 0));
        // This giver is made with 0, so even one flower is refused, and MyScoreActivity opens with
        // 1 under Const.KEY.
        user(host, 0, 0);
        View row = new LangSongAdapter(host, new ArrayList<>(Collections.singletonList(bean))).getView(0, null, new ListView(host));
        row.findViewById(R.id.btnFlower).performClick();
        sendFlowers("1");
        waitForToast("积分不够，请先充值");
        Intent recharge = shadowOf(host).getNextStartedActivity();
        assertEquals(MyScoreActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(1, recharge.getIntExtra(Const.KEY, 0));
    }
}
