/*
 * Robolectric tests for the album grid and its picture viewer. A logged-in user adds pictures
 * through the grid's last tile, which starts CommPhotoActivity. The test answers the picker with a
 * real PNG file, then waits for the upload toast and one more tile. The user's album row in the
 * store must then list both images. Tapping a picture opens AlbumActivity with that picture's
 * index, and tapping the viewer's strip changes the shown bitmap. Other checks cover a cancelled
 * pick, which must upload nothing, and a viewer opened without a valid index, which must close.
 */
package com.ralvazo.poem.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ralvazo.poem.AppTest;
import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlbumCenterActivityTest extends AppTest {

    /** Taps tile i of a screen's picture grid or strip. */
    private static void tap(Activity a, int i) {
        RecyclerView r = a.findViewById(R.id.recycler);
        // Under Robolectric the list gets no real layout pass, so it is measured and laid out at
        // 1080×1920 by hand; without this, findViewHolderForAdapterPosition can return null for
        // the tapped position.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        click(r.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.image));
    }

    private static int tiles(Activity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.recycler)).getAdapter();
        // A missing adapter counts as zero tiles, so the condition can be polled before the list
        // has been filled.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Adds a picture through the grid's add tile, answering as the picker would. */
    private void addPicture(AlbumCenterActivity a) throws Exception {
        int before = tiles(a);
        // The add tile is the last position: with one picture there are 2 tiles, so tile 1 is
        // tapped.
        tap(a, before - 1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(CommPhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("cover", pick.getStringExtra("type"));
        File f = File.createTempFile("album", ".png");
        // An 8×8 RGB PNG gives the upload an image it can decode.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        // The picker's answer uses the "BitmapUrl" extra with a file URL, the same key
        // CommPhotoActivity returns from the camera.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("BitmapUrl", "file://" + f.getPath()));
        waitForToast("图片上传成功");
        waitFor(() -> tiles(a) == before + 1);
    }

    /** What the viewer shows: Robolectric describes a decoded bitmap by the file it came from. */
    private static String shown(AlbumActivity a) {
        Drawable d = ((ImageView) a.findViewById(R.id.photo)).getDrawable();
        // Returns an empty string until a bitmap is shown, so callers can wait for a non-empty
        // value.
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getDescription() : "";
    }

    @Test
    @SuppressWarnings("unchecked")
    public void addedPicturesAreListedAndShownInTheViewer() throws Exception {
        AlbumCenterActivity a = Robolectric.buildActivity(AlbumCenterActivity.class).setup().get();
        long me = newUser("13900000301", "pw");
        login(a, "13900000301", "pw");
        // A new grid is built after login; it starts with only the add tile.
        AlbumCenterActivity grid = Robolectric.buildActivity(AlbumCenterActivity.class).setup().get();
        waitFor(() -> tiles(grid) == 1);
        addPicture(grid);
        addPicture(grid);
        // Both uploads must land in the same album row, which holds the images as a list.
        List<Map<String, Object>> images = (List<Map<String, Object>>) server.store.where("album",
                x -> Store.num(x.get("userId")) == me).get(0).get("images");
        assertEquals(2, images.size());

        // Tile 1 is the second picture, and the viewer intent must carry index 1 under Const.KEY.
        tap(grid, 1);
        Intent view = shadowOf(grid).getNextStartedActivity();
        assertEquals(1, view.getIntExtra(Const.KEY, -1));
        AlbumActivity v = Robolectric.buildActivity(AlbumActivity.class, view).setup().get();
        // The viewer opens on index 1, so the first bitmap it shows is the second picture; tapping
        // 0 changes it and tapping 1 brings it back.
        waitFor(() -> tiles(v) == 2 && !shown(v).isEmpty());
        String second = shown(v);
        tap(v, 0);
        waitFor(() -> !shown(v).isEmpty() && !shown(v).equals(second));
        tap(v, 1);
        waitFor(() -> shown(v).equals(second));
    }

    @Test
    public void aCancelledPickUploadsNothingAndAViewerWithoutIndexCloses() {
        AlbumCenterActivity a = Robolectric.buildActivity(AlbumCenterActivity.class).setup().get();
        newUser("13900000302", "pw");
        login(a, "13900000302", "pw");
        waitFor(() -> tiles(a) == 1);
        // The file table's size is noted first; if it is unchanged after the cancel, nothing was
        // uploaded.
        int files = server.store.table("file").size();
        // In an empty album, position 0 is the add tile.
        tap(a, 0);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // Idling the main looper lets any work posted by the cancel run before the counts are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(files, server.store.table("file").size());
        assertEquals(1, tiles(a));

        // An index of -1 and a missing index both close the viewer during setup.
        assertTrue(Robolectric.buildActivity(AlbumActivity.class, new Intent().putExtra(Const.KEY, -1)).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(AlbumActivity.class).setup().get().isFinishing());
    }
}
