/*
 * Tests for the screen that publishes a poem. The title is entered through a dialog and the type
 * is chosen from a list dialog; the content goes in as HTML, with an intro, an explanation and one
 * picture picked through CommPhotoActivity. The test checks the stored poem row field by field.
 * Another test checks the order of validation: title, then type, then content, each missing field
 * stopping the submit with its own toast.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvazo.poem.R;
import com.ralvazo.poem.utils.FileUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreatePoetryActivityTest extends PublishScreenTest {

    private CreatePoetryActivity open() {
        return Robolectric.buildActivity(CreatePoetryActivity.class).setup().get();
    }

    private void title(CreatePoetryActivity a, String title) {
        click(a.findViewById(R.id.title));
        // Tapping the title opens a dialog, and fill types the text into that dialog's field.
        fill(R.id.title, title);
    }

    private void type(CreatePoetryActivity a, int position) {
        click(a.findViewById(R.id.type));
        // The position is the item clicked in the latest dialog.
        shadowOf(dialog()).clickOnItem(position);
    }

    @Test
    public void poemIsPublishedWithItsPictureAndTexts() throws Exception {
        long user = loggedIn();
        CreatePoetryActivity a = open();
        title(a, "静夜思");
        assertEquals("静夜思", ((TextView) a.findViewById(R.id.title)).getText().toString());
        type(a, 1);
        // Position 1 must show this type name and be stored as typeId "30".
        assertEquals("散文诗", ((TextView) a.findViewById(R.id.type)).getText().toString());
        ((RichEditor) a.findViewById(R.id.content)).setHtml("<p>床前明月光</p>");
        ((EditText) a.findViewById(R.id.intro)).setText("思乡之作");
        ((EditText) a.findViewById(R.id.explain)).setText("床：井栏");

        ViewGroup images = a.findViewById(R.id.imageLayout);
        // The add tile is the last child; after one picture the layout has 2 children.
        images.getChildAt(images.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CommPhotoActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The bytes {4, 4} are a marker for matching the stored picUrl.
        File photo = write(FileUtil.getSDPath() + "/data/com.ralvazo.poem/photo/p.jpg", new byte[]{4, 4});
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, picked(photo));
        assertEquals(2, images.getChildCount());

        click(a.findViewById(R.id.submit));
        waitForToast("发布成功");
        Map<String, Object> poem = last("poem");
        assertEquals(user, num(poem.get("userId")));
        assertEquals("静夜思", poem.get("title"));
        assertEquals("30", poem.get("typeId"));
        assertEquals("<p>床前明月光</p>", poem.get("content"));
        assertEquals("思乡之作", poem.get("intro"));
        // The explanation field is stored under the key "explains".
        assertEquals("床：井栏", poem.get("explains"));
        assertArrayEquals(new byte[]{4, 4}, bytes(poem.get("picUrl")));
        assertTrue(a.isFinishing());
    }

    @Test
    public void titleTypeAndContentAreAskedForInTurn() {
        CreatePoetryActivity a = open();
        click(a.findViewById(R.id.title));
        fill(R.id.title, "");
        // An empty title leaves the dialog open and the title unset, so the first submit asks for
        // the title.
        assertTrue(dialog().isShowing());
        click(a.findViewById(R.id.submit));
        waitForToast("请先输入诗歌标题");
        title(a, "春晓");
        click(a.findViewById(R.id.submit));
        waitForToast("请先选择诗歌类型");
        // Once a type is chosen, only the content is missing.
        type(a, 0);
        click(a.findViewById(R.id.submit));
        waitForToast("请先输入诗歌内容");
        assertFalse(a.isFinishing());
    }
}
