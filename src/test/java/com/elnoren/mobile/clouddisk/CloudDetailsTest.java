package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.elnoren.download.DownloadListener;
import com.elnoren.download.Downloader;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TestApp;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudChooseFolderActivity;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.server.StubServer;
import com.elnoren.util.AppConstants;
import com.elnoren.widget.ReaderEx4Phone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A disk file's details: its download address, the download that opens it, save into my disk, forward. */
@RunWith(RobolectricTestRunner.class)
public class CloudDetailsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        CloudTests.deleteTree(new File(AppConstants.DATA_DIR));
        CloudTests.onNetwork(ConnectivityManager.TYPE_WIFI);
        // the platform's type table, which the test platform leaves empty
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        TestApp.logIn(TestApp.provideAccountService(), "13800000001", "secret1");
    }

    @After
    public void tearDown() throws Exception {
        TestApp.stopServer(server);
    }

    private static CloudDiskFile1 file(String puid, String resid, String objectId, String name, String size) {
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setPuid(puid);
        file.setResid(resid);
        file.setObjectId(objectId);
        file.setName(name);
        file.setSize(size);
        file.setIsfile(true);
        return file;
    }

    private CloudDetailsActivity open(CloudDiskFile1 file) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDetailsActivity.class).putExtra("cloudFile", file);
        CloudDetailsActivity details = Robolectric.buildActivity(CloudDetailsActivity.class, intent).setup().get();
        CloudTests.settle(() -> details.findViewById(R.id.bottom_option).getVisibility() == View.VISIBLE);
        return details;
    }

    @Test
    public void anOwnFileIsDownloadedOpenedAndForwarded() throws Exception {
        CloudDetailsActivity details = open(file("p1001", "r-readme", "o-readme", "readme.txt", "26"));
        assertEquals(View.GONE, details.findViewById(R.id.tv_save).getVisibility());

        details.findViewById(R.id.tv_down).performClick();
        CloudTests.settle(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent reader = shadowOf(details).getNextStartedActivity();
        assertEquals(ReaderEx4Phone.class.getName(), reader.getComponent().getClassName());
        File local = new File(reader.getData().getPath());
        assertEquals("Welcome to the cloud disk.", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
        assertEquals("立即打开", ((android.widget.TextView) details.findViewById(R.id.tv_down)).getText().toString());

        details.findViewById(R.id.btnRight).performClick();
        Intent forward = shadowOf(details).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        SourceData source = forward.getParcelableExtra(ForwardActivity.EXTRA_SOURCE_DATA);
        assertEquals(18, source.getSourceType());
        assertEquals("o-readme", source.getCloudDiskFile().getObjectId());
    }

    @Test
    public void aSharedFileIsSavedIntoMyDiskOnTheServer() throws Exception {
        CloudDetailsActivity details = open(file("p1002", "r-shared", "o-shared", "timetable.txt", "31"));
        details.findViewById(R.id.tv_save).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(CloudChooseFolderActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(32919, pick.getIntExtra("mode", 0));

        CloudDiskFile1 homework = new CloudDiskFile1();
        homework.setResid("f-homework");
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("folder", homework));
        CloudTests.settle(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray files = server.state.getJSONObject("pan").getJSONArray("files");
        org.json.JSONObject saved = files.getJSONObject(files.length() - 1);
        assertEquals("p1001", saved.getString("puid"));
        assertEquals("f-homework", saved.getString("parent"));
        assertEquals("o-shared", saved.getString("objectId"));
        assertTrue(saved.getString("name").equals("timetable.txt"));
    }

    @Test
    public void aSharedFileNamedByItsResidAloneIsDownloadedSavedAndLeft() throws Exception {
        CloudDetailsActivity details = open(file("p1002", "r-shared", null, "timetable.txt", "31"));
        details.findViewById(R.id.tv_down).performClick();
        CloudTests.settle(() -> shadowOf(details).peekNextStartedActivity() != null);
        assertEquals(ReaderEx4Phone.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        details.findViewById(R.id.tv_save).performClick();
        Intent pick = shadowOf(details).getNextStartedActivityForResult().intent;
        CloudDiskFile1 homework = new CloudDiskFile1();
        homework.setResid("f-homework");
        shadowOf(details).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("folder", homework));
        CloudTests.settle(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray files = server.state.getJSONObject("pan").getJSONArray("files");
        assertEquals("o-shared", files.getJSONObject(files.length() - 1).getString("objectId"));
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void aDownloadStoppedAndStartedAgainAtOnceCompletes() throws Exception {
        String url = server.base() + "/pan/file?objectid=o-readme";
        File target = new File(AppConstants.DATA_DIR, "again/readme.txt");
        Downloader downloader = new Downloader(RuntimeEnvironment.getApplication());
        downloader.download("again", url, target.getPath(), null);
        downloader.stop("again");
        final List<String> heard = new ArrayList<>();
        downloader.download("again", url, target.getPath(), new DownloadListener() {
            public void onStart(String key) {}
            public void onPrepare(String key) {}
            public boolean onCheck(String key, Context context, long completeSize, long totalSize) {
                return false;
            }
            public void onProgress(String key, long completeSize, long totalSize, long speed) {}
            public void onCompleted(String key) {
                heard.add("completed");
            }
            public void onError(String key, Throwable e) {
                heard.add("error");
            }
            public void onPause(String key) {
                heard.add("paused");
            }
            public void onFinishAll() {}
        });
        CloudTests.settle(() -> !heard.isEmpty());
        assertEquals("[completed]", heard.toString());
        assertEquals("Welcome to the cloud disk.", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
    }
}
