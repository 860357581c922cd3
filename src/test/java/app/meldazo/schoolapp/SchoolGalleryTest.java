/*
 * Runs the Gallery screen for the stored parent of student 1 through three steps: the list, the
 * big-image dialog and downloads. Rows are read after rows() has laid the list out. A tap on a
 * row's icon opens dialogPlusOne, and the test waits until that dialog's image holds the server's
 * picture instead of the placeholder. A finished download is compared byte for byte with the stub
 * server's resource file. A download whose file the server lacks must end in a toast and no new
 * dialog.
 */
package app.meldazo.schoolapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The school's gallery grid, the big image on a tap and the download of an image. */
public class SchoolGalleryTest extends SchoolAppTest {

    @Test // the grid names the seeded images; a tap shows the server's image big; download stores it and shows it big again; a failed one says so
    public void galleryShowsBigImagesAndDownloadsThem() throws Exception {
        storeParent(1);
        Gallery gallery = Robolectric.buildActivity(Gallery.class).setup().get();
        RecyclerView rv = rows(gallery, R.id.recycler_gallery, 3);
        assertEquals(3, rv.getChildCount());
        String[] names = {"Sports Day", "Annual Day", "Science Fair"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) rv.getChildAt(i).findViewById(R.id.txtImageName)).getText().toString());
        }

        // The third row's imgShare icon opens the dialog that shows that row's image big.
        rv.getChildAt(2).findViewById(R.id.imgShare).performClick();
        assertTrue(gallery.dialogPlusOne.isShowing());
        ImageView big = gallery.findViewById(R.id.imgBig);
        assertTrue(big.isShown());
        // The placeholder is square, so a 4:3 bitmap proves the server's image has loaded. For
        // example, 800 by 600 gives 800*3 == 600*4.
        idleUntil("the big 4:3 picture (not the square app_logo)", () -> big.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth() * 3 == ((BitmapDrawable) big.getDrawable()).getBitmap().getHeight() * 4);
        gallery.dialogPlusOne.dismiss();
        // Advancing the clock by a second runs anything the dismissal posted with a delay before
        // the next click.
        idleFor(1000);

        rv.getChildAt(0).findViewById(R.id.imgDownload).performClick();
        idleUntil("the download to complete", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Complete", shadowOf(done).getTitle().toString());
        // The download is expected under school_gallery in external storage, named after the
        // image's server file.
        File file = new File(Environment.getExternalStorageDirectory(), "school_gallery/sports_day.png");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/resources/files/gallery/sports_day.png")), Files.readAllBytes(file.toPath()));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        // Pressing Ok on the completion dialog shows the downloaded image big again.
        assertTrue(gallery.dialogPlusOne.isShowing());

        // Pointing one row at a file the server does not have makes its download fail. A new
        // Gallery is built so the list is fetched again with that change.
        server().update("UPDATE gallery SET image = 'gallery/gone.png' WHERE image_name = 'Annual Day'");
        Gallery again = Robolectric.buildActivity(Gallery.class).setup().get();
        rows(again, R.id.recycler_gallery, 3).getChildAt(1).findViewById(R.id.imgDownload).performClick();
        idleUntil("the failed download", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
        // The latest alert is still the earlier completion dialog, so the failed download showed
        // no new one.
        assertSame(done, ShadowAlertDialog.getLatestAlertDialog());
    }
}
