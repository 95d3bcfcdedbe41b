/*
 * Opens TtltDetailActivity with an activity id in the intent and checks what it shows from the
 * store: the activity's fields, its banner, the write button and the list of works posted to it. A
 * screen without a usable id finishes at once. The write button and the results list depend on the
 * activity's type and on whether the logged-in user is a participant, and a ttlt_feedback_refresh
 * event reloads the works.
 */
package com.ralvazo.poem.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.bean.LeiTaiResultBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An activity's detail: its fields, banner, write button and results. */
public class TtltDetailActivityTest extends LeiTaiTest {

    private TtltDetailActivity detail(Intent intent) {
        // Setting the component here lets the same helper open intents that have no id or an id of
        // -1.
        return open(TtltDetailActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), TtltDetailActivity.class));
    }

    /** The detail of that activity, as a row of the list opens it, once shown. */
    private TtltDetailActivity detail(Map<String, Object> activity) {
        TtltDetailActivity d = detail(new Intent().putExtra(Const.KEY, id(activity)));
        // Waits for the title to show the name, which is the sign that the activity has loaded.
        settle(() -> activity.get("name").equals(text(d, R.id.title)));
        return d;
    }

    private static String text(TtltDetailActivity d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    @Test
    public void showsTheActivityAndLetsAParticipantPostAWork() {
        Map<String, Object> me = loggedIn(mobile());
        Map<String, Object> a = activity(me, "春日诗会", 11, 0, 10, pictures());
        join(a, me);
        TtltDetailActivity d = detail(a);
        assertEquals("春日诗会", text(d, R.id.txTitle));
        assertEquals("以诗会友", text(d, R.id.neiyong).trim());
        assertEquals("2030-05-01 09:00:00", text(d, R.id.tx_hdsj));
        // The participants field lists nicknames, each followed by a space; one participant gives
        // the name and one space.
        assertEquals(me.get("nickName") + " ", text(d, R.id.tx_cyr));
        assertEquals("1", text(d, R.id.tx_ybmrs));
        assertEquals("西湖", text(d, R.id.tx_hddz));
        assertEquals("原创", text(d, R.id.tx_cytj));
        assertEquals("诗集一本", text(d, R.id.tx_jl));
        assertEquals("进行中", text(d, R.id.tx_zt));
        assertEquals("线上免费活动", text(d, R.id.tx_hdlx));
        // Three banner pages for the pictures() set given to this activity.
        settle(() -> bannerPages(d) == 3);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnWrite).getVisibility());
        click(d.findViewById(R.id.btnWrite));
        Intent post = started();
        assertEquals(ActivityFeedback.class.getName(), post.getComponent().getClassName());
        assertEquals(id(a), post.getIntExtra(Const.KEY, -1));
        assertEquals("发布作品", post.getCharSequenceExtra(Const.KEY_TITLE).toString());
    }

    @Test
    public void listsTheWorksPostedToAnActivityAndReloads() {
        Map<String, Object> me = loggedIn(mobile());
        Map<String, Object> a = activity(me, "擂台赛", 11, 0, 10, "");
        work(a, me, "<p>第一首</p>");
        TtltDetailActivity d = detail(a);
        ListView list = d.findViewById(R.id.list_view);
        // Type 11 shows the results layout; the type-2 case in the next test hides it.
        assertEquals(View.VISIBLE, d.findViewById(R.id.result_layout).getVisibility());
        settle(() -> list.getAdapter().getCount() == 1);
        work(a, me, "<p>第二首</p>");
        EventBus.getDefault().post("ttlt_feedback_refresh");
        // The event reloads the works, so the second posted work is now counted.
        settle(() -> list.getAdapter().getCount() == 2);
        tap(list, 0);
        Intent work = started();
        assertEquals(FeedbackDetailActivity.class.getName(), work.getComponent().getClassName());
        // The newest work is listed first, and the detail screen receives the work itself, with
        // the activity name as its title.
        assertEquals("<p>第二首</p>", ((LeiTaiResultBean.ResultEntity) work.getParcelableExtra(Const.KEY)).getContent());
        assertEquals("擂台赛", work.getStringExtra(Const.KEY_TITLE));
    }

    @Test
    public void closesWithoutAnIdAndOffersPostingToParticipantsOnly() {
        Map<String, Object> me = loggedIn(mobile());
        assertTrue(detail(new Intent()).isFinishing());
        // An id of -1 is handled like no id at all.
        assertTrue(detail(new Intent().putExtra(Const.KEY, -1)).isFinishing());

        Map<String, Object> offline = activity(me, "线下诗会", 26, 0, 10, "");
        join(offline, me);
        TtltDetailActivity d = detail(offline);
        // For type 26 the button reads 发布动态 instead of 发布作品.
        assertEquals("发布动态", text(d, R.id.btnWrite));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnWrite).getVisibility());
        // With no pictures given, the banner settles at the page count bannerPictures reports for
        // 1.
        settle(() -> bannerPages(d) == bannerPictures("1"));

        Map<String, Object> typeTwo = activity(me, "二号擂台", 2, 0, 10, "");
        join(typeTwo, me);
        TtltDetailActivity two = detail(typeTwo);
        // Type 2 hides both the button and the results, even for a participant.
        assertEquals(View.GONE, two.findViewById(R.id.btnWrite).getVisibility());
        assertEquals(View.GONE, two.findViewById(R.id.result_layout).getVisibility());
        // A type-11 activity the user has not joined hides the button.
        assertEquals(View.GONE, detail(activity(me, "他人诗会", 11, 0, 10, "")).findViewById(R.id.btnWrite).getVisibility());
    }
}
