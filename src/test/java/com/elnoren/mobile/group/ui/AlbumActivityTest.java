/*
 * Tests the image album screen under Robolectric with MediaRows registered under the MediaStore
 * authority. Before each test, two small JPEGs are written with a row for each, so the album's
 * query sees exactly two images. openAlbum starts AlbumActivity with the caller's extras, pumps
 * the main looper until two grid cells are laid out, and checks that the older image comes first.
 * tick, cell and returned then drive and inspect that instance. The tests cover multiple choice
 * through the grid and the preview, single choice handing off to a crop intent, and the
 * original-image box clearing when the selection empties.
 */
package com.elnoren.mobile.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.elnoren.mobile.R;
import com.fanzhou.common.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    /** The device's MediaStore, as far as the album reads it: rows put in, rows read back. */
    public static class MediaRows extends ContentProvider {
        /**
         * Every inserted row, in insertion order. query ignores the Uri, selection, arguments and
         * sort order, so it always returns all rows in this order.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        /**
         * onCreate returning true marks the provider as loaded. getType, delete and update do
         * nothing and report no rows changed.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The returned Uri ends in the new row count, so the first insert gives .../1 and the
            // second .../2. query never resolves these, so they only need to differ.
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the requested projection, so a non-null projection
            // is required. A column a row never received reads as null, because ContentValues.get
            // returns null for a missing key.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    private File older;
    private File newer;

    @Before
    public void putImagesOnTheDevice() throws Exception {
        // Must run before addImage, which inserts through the application's content resolver and
        // only reaches MediaRows once it is registered for MediaStore.AUTHORITY.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        // The times 1000 and 2000 give the two images distinct DATE_TAKEN values and file names
        // (1000.jpg and 2000.jpg), in separate folders and so in separate buckets.
        older = addImage("DCIM/Camera", 1000L);
        newer = addImage("Pictures/Screenshots", 2000L);
    }

    private File addImage(String folder, long takenAt) throws Exception {
        // A real encoded 40×30 JPEG is written, so the DATA column points at a readable image file
        // and not just a name.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, takenAt + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // BUCKET_ID comes from the folder string's hashCode, so the two folders get different ids.
        // The display name is the last path segment, for example Camera or Screenshots.
        row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, dir.getName());
        row.put(MediaStore.Images.Media.DATE_TAKEN, takenAt);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Opens the album as ChooseImage does and waits for the grid to show the device's images. */
    private Activity openAlbum(Intent extras) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumActivity.class).putExtras(extras);
        Activity album = Robolectric.buildActivity(AlbumActivity.class, intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.gvAlbum);
        // Up to 200 rounds, each a 10 ms sleep followed by draining queued main-looper work,
        // roughly two seconds in all, until at least two cells exist. If they never appear, the
        // count assertion below fails.
        for (int i = 0; i < 200 && grid.getChildCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ImageGridAdapter adapter = (ImageGridAdapter) grid.getAdapter();
        // Every test relies on these positions: 0 is the older image and 1 the newer.
        assertEquals(2, adapter.getItemCount());
        assertEquals(older.getPath(), adapter.getImageItem(0).getImagePath());
        assertEquals(newer.getPath(), adapter.getImageItem(1).getImagePath());
        return album;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this is
     * only used after openAlbum has seen both cells.
     */
    private static RecyclerView.ViewHolder cell(Activity album, int position) {
        RecyclerView grid = album.findViewById(R.id.gvAlbum);
        return grid.findViewHolderForAdapterPosition(position);
    }

    private static void tick(Activity album, int position) {
        // Clicks the checkbox inside the cell, not the cell itself; the first test shows that
        // tapping the cell opens the preview instead.
        cell(album, position).itemView.findViewById(R.id.cbSelect).performClick();
    }

    /**
     * Multiple-choice extras: an empty prior selection, the original-image option enabled with 1,
     * and a limit of 9 images.
     */
    private static Intent multiExtras() {
        return new Intent()
                .putExtra("selectedBmp", new ArrayList<ImageItem>())
                .putExtra("canChooseOriginalImg", 1)
                .putExtra("imgMaxSize", 9);
    }

    @SuppressWarnings("unchecked")
    private static List<ImageItem> returned(Activity album) {
        // Requires the album to be finishing with RESULT_OK before reading the selection from the
        // result intent.
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        return (List<ImageItem>) shadowOf(album).getResultIntent().getSerializableExtra("selectedBmp");
    }

    @Test
    public void multipleChoiceReturnsTheImagesTickedInTheGridAndThePreview() throws Exception {
        Activity album = openAlbum(multiExtras());
        tick(album, 0);
        // tapping the other image opens the preview on it; ticking it there and pressing done ends the album
        cell(album, 1).itemView.performClick();
        // The preview is started for a result, so the test builds it from the captured intent and
        // later hands its result back through receiveResult, as the framework would.
        ShadowActivity.IntentForResult request = shadowOf(album).getNextStartedActivityForResult();
        assertEquals(AlbumPreviewActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity preview = Robolectric.buildActivity(AlbumPreviewActivity.class, request.intent).setup().get();
        // In the preview, cbSelect picks the image it was opened on (position 1), and btnOk ends
        // the preview with RESULT_OK.
        preview.findViewById(R.id.cbSelect).performClick();
        preview.findViewById(R.id.btnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        shadowOf(album).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        // Receiving the preview's OK ends the album itself. The list holds the grid tick first and
        // the preview pick second.
        List<ImageItem> chosen = returned(album);
        assertEquals(2, chosen.size());
        assertEquals(older.getPath(), chosen.get(0).getImagePath());
        assertEquals(newer.getPath(), chosen.get(1).getImagePath());
    }

    @Test
    public void singleChoiceWithCropReturnsTheCroppedFile() throws Exception {
        // With imgMaxSize 1 and crop true, a tap on a cell starts a crop request on that image
        // instead of opening the preview.
        Activity album = openAlbum(new Intent()
                .putExtra("imgMaxSize", 1).putExtra("crop", true).putExtra("setOutputSixe", false));
        cell(album, 1).itemView.performClick();

        ShadowActivity.IntentForResult crop = shadowOf(album).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(Uri.fromFile(newer), crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Starting the crop leaves the album open; it waits for the crop's result.
        assertFalse(album.isFinishing());
        // the system crop writes the output file and answers
        new FileOutputStream(output.getPath()).close();
        shadowOf(album).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        assertEquals(output.toString(), shadowOf(album).getResultIntent().getStringExtra("cutImagePath"));
    }

    @Test
    public void anImagePickedAfterTheSelectionWasEmptiedIsNotSentAsOriginal() throws Exception {
        Activity album = openAlbum(multiExtras());
        CheckBox original = album.findViewById(R.id.cbOriginalImg);
        tick(album, 0);
        // The original box can be checked while image 0 is selected.
        original.performClick();
        assertTrue(original.isChecked());
        // Unticking the only selected image empties the selection, and the album clears the
        // original box with it.
        tick(album, 0);
        assertFalse(original.isChecked());
        // Picking another image does not check the box again, so the single returned item has
        // isUploadOriginal false.
        tick(album, 1);
        assertFalse(original.isChecked());
        album.findViewById(R.id.btnOk).performClick();

        List<ImageItem> chosen = returned(album);
        assertEquals(1, chosen.size());
        assertFalse(chosen.get(0).isUploadOriginal());
    }
}
