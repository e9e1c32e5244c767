/*
 * Tests uploading phone files into the f-homework disk folder against StubServer, counting its
 * file list to see what reached it. setUp writes a real 24000-byte text file to external storage.
 * Tests either go through the file picker, which starts the upload queue for a result, or start
 * the queue directly with queueUploads. The queue screen finishes by itself when done and returns
 * the uploaded files under data, so tests wait on isFinishing before reading the result.
 */
package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.FileManagerActivity;
import com.elnoren.mobile.clouddisk.ui.UploadListActivity;
import com.elnoren.mobile.server.StubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Uploading phone files into a disk folder: the picker, the upload queue with its progress, cancel. */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    private StubServer server;
    /**
     * Written anew in setUp for each test.
     */
    private File phoneFile;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
        phoneFile = new File(Environment.getExternalStorageDirectory(), "Documents/plan.txt");
        phoneFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(phoneFile)) {
            // 2000 lines of 12 bytes each give the 24000 bytes the upload reports as its size.
            for (int i = 0; i < 2000; i++) {
                out.write("a plan line\n".getBytes("UTF-8"));
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Clears the AsyncTask executor override that the cancel test installs, so it cannot carry
        // into later tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
        TestApp.stopServer(server);
    }

    private int fileCount() throws Exception {
        // Counts every file on the server, in any folder.
        return server.state.getJSONObject("pan").getJSONArray("files").length();
    }

    @Test
    public void aPickedPhoneFileIsUploadedWithProgressIntoTheFolder() throws Exception {
        Intent pickIntent = new Intent(RuntimeEnvironment.getApplication(), FileManagerActivity.class)
                .putExtra("mode", 0).putExtra("folderId", "f-homework");
        FileManagerActivity picker = Robolectric.buildActivity(FileManagerActivity.class, pickIntent).setup().get();
        ListView entries = (ListView) picker.findViewById(R.id.lv_choice);
        // Entries are plain names, with directories ending in a slash; the first click enters
        // Documents, the second checks the file.
        shadowOf(entries).performItemClick(indexOf(entries, "Documents/"));
        shadowOf(entries).performItemClick(indexOf(entries, "plan.txt"));
        // btn_action starts UploadListActivity for a result with the checked files.
        picker.findViewById(R.id.btn_action).performClick();

        Intent uploadIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        UploadListActivity uploads = Robolectric.buildActivity(UploadListActivity.class, uploadIntent).setup().get();
        RecyclerView queue = (RecyclerView) uploads.findViewById(R.id.lv_file);
        // The queue starts uploading once it is set up and finishes itself after the last file.
        CloudTests.settle(uploads::isFinishing);
        assertEquals("plan.txt", CloudTests.rows(queue).keySet().iterator().next());

        ArrayList<CloudDiskFile1> uploaded = shadowOf(uploads).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals("plan.txt", uploaded.get(0).getName());
        assertEquals("24000", uploaded.get(0).getSize());
        JSONArray files = server.state.getJSONObject("pan").getJSONArray("files");
        // The new file is appended last on the server, under the folder the picker was given.
        assertEquals("f-homework", files.getJSONObject(files.length() - 1).getString("parent"));

        // The picker passes the queue's result on and finishes, so the same objectId reaches
        // whoever started the picker.
        shadowOf(picker).receiveResult(uploadIntent, shadowOf(uploads).getResultCode(), shadowOf(uploads).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(uploaded.get(0).getObjectId(), ((CloudDiskFile1) shadowOf(picker).getResultIntent()
                .getParcelableArrayListExtra("data").get(0)).getObjectId());
    }

    @Test
    public void cancellingTheQueueStopsTheUpload() throws Exception {
        List<Runnable> queued = new ArrayList<>();
        // AsyncTasks are collected instead of run, so no upload can start before the cancel.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        int before = fileCount();
        UploadListActivity uploads = queueUploads(phoneFile.getPath());

        // Back asks for confirmation, and the positive button cancels the queue and finishes the
        // screen.
        uploads.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(uploads.isFinishing());
        // The held tasks run only after the cancel, and none of them may add a file.
        for (Runnable task : queued) {
            task.run();
        }
        TestApp.idle();
        assertEquals(before, fileCount());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(uploads).getResultCode());
    }

    @Test
    public void aFileThatCannotBeSentFailsAndTheQueueGoesOn() throws Exception {
        // gone.txt is never written, so its upload fails, yet the real file after it still
        // uploads.
        UploadListActivity uploads = queueUploads(new File(phoneFile.getParentFile(), "gone.txt").getPath(), phoneFile.getPath());
        CloudTests.settle(uploads::isFinishing);
        assertTrue(uploads.isFinishing());
        ArrayList<CloudDiskFile1> uploaded = shadowOf(uploads).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(1, uploaded.size());
        assertEquals("plan.txt", uploaded.get(0).getName());
    }

    @Test
    public void aFileQueuedTwiceIsUploadedOnceAndTheQueueFinishes() throws Exception {
        int before = fileCount();
        // The same path queued twice gives one new server file and still ends with RESULT_OK.
        UploadListActivity uploads = queueUploads(phoneFile.getPath(), phoneFile.getPath());
        CloudTests.settle(uploads::isFinishing);
        assertTrue(uploads.isFinishing());
        assertEquals(before + 1, fileCount());
        assertEquals(Activity.RESULT_OK, shadowOf(uploads).getResultCode());
    }

    /** The upload screen, started as the disk starts it, for these files into the homework folder. */
    private static UploadListActivity queueUploads(String... paths) {
        // Each path becomes an ImportFileInfo, the type the queue reads under selectFile.
        ArrayList<ImportFileInfo> files = new ArrayList<>();
        for (String path : paths) {
            files.add(new ImportFileInfo(path));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadListActivity.class)
                .putExtra("selectFile", files).putExtra("folderId", "f-homework");
        return Robolectric.buildActivity(UploadListActivity.class, intent).setup().get();
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared with the name by equals, so the adapter's items must be the shown
            // strings; a missing name throws so that the test fails on it.
            if (name.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }
}
