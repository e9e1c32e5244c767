/*
 * Checks the disk's small view pieces without a server: the attachment card, the three-way file
 * source popup, and the helpers that turn disk files into other models and pick icons by file
 * suffix. Each test works on a bare Activity and on files built by the file helper, so every
 * converted value can be traced back to those fields.
 */
package com.elnoren.mobile.clouddisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.bookshelf.imports.ImportFileInfo;
import com.elnoren.mobile.R;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudDetailsActivity;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.user.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The attachment card, the file source popup, and the conversions and icons of disk files. */
@RunWith(RobolectricTestRunner.class)
public class CloudFileViewsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Fixed fields every test traces through: resid r1, objectId o1, owner puid p1001, size 2048
     * bytes, marked as a file.
     */
    private static CloudDiskFile1 file(String name) {
        CloudDiskFile1 file = new CloudDiskFile1();
        file.setName(name);
        file.setResid("r1");
        file.setObjectId("o1");
        file.setPuid("p1001");
        file.setSize("2048");
        file.setIsfile(true);
        return file;
    }

    @Test
    public void theAttachmentCardShowsTheFileAndOpensItsDetailsAfterBeingReused() {
        CloudFileAttachmentView card = new CloudFileAttachmentView(activity);
        // An Attachment with no disk file hides the whole card.
        card.bindAttachment(new Attachment(), true);
        View root = card.findViewById(R.id.rlcontainer);
        assertEquals(View.GONE, root.getVisibility());

        // The same card bound again shows again, so binding sets the visibility each time rather
        // than only hiding.
        card.bindAttachment(ForwardHelper2.convertToAttachment(file("report.pdf")), true);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals("report.pdf", ((TextView) card.findViewById(R.id.tvContent)).getText().toString());
        // The size is bytes over 1024 with two decimals: 2048 gives 2.00KB.
        assertEquals("2.00KB", ((TextView) card.findViewById(R.id.tvSize)).getText().toString());
        // The card uses the attachment icon set, here icon_att_pdf from the .pdf suffix.
        assertEquals(R.drawable.icon_att_pdf, shadowOf(((ImageView) card.findViewById(R.id.ivImage)).getDrawable()).getCreatedFromResId());

        root.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloudDetailsActivity.class.getName(), details.getComponent().getClassName());
        CloudDiskFile1 opened = details.getParcelableExtra("cloudFile");
        assertEquals("o1", opened.getObjectId());
        // The opened file's parent path is a JSON object holding only its objectId.
        assertEquals("{\"objectId\":\"o1\"}", opened.getParentPath());
    }

    @Test
    public void theSourcePopupReportsEachChoiceAndCloses() {
        final List<String> heard = new ArrayList<>();
        CloudFileTypePopup popup = new CloudFileTypePopup();
        popup.setListener(new CloudFileTypePopup.OnFileTypeClickListener() {
            public void onCloudClick() {
                heard.add("cloud");
            }

            public void onPcCloudClick() {
                heard.add("pc");
            }

            public void onPhoneFileClick() {
                heard.add("phone");
            }
        });
        // The popup is shown again for each choice, since each click closes it.
        for (int id : new int[] {R.id.tv_cloud, R.id.tv_pc_cloud, R.id.tv_phone_file}) {
            popup.showPopup(activity, activity.getWindow().getDecorView());
            PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            shown.getContentView().findViewById(id).performClick();
            // Each click both reports to the listener and dismisses the popup.
            assertFalse(shown.isShowing());
        }
        assertEquals("[cloud, pc, phone]", heard.toString());
    }

    @Test
    public void filesBecomeModelsAndEachTypeGetsItsIcon() throws Exception {
        // List icons come from the suffix; matching ignores case, as photo.JPG shows, and a name
        // with no suffix gets the default icon.
        assertEquals(R.drawable.ic_pdf_file, CloudDiskFileUtils.getFileIcon(activity, file("a.pdf")));
        assertEquals(R.drawable.ic_picture_file, CloudDiskFileUtils.getFileIcon(activity, file("photo.JPG")));
        assertEquals(R.drawable.ic_default_file, CloudDiskFileUtils.getFileIcon(activity, file("README")));
        // toYunPan takes the suffix from the name, and CloudDiskFileUtil picks the icon from that
        // YunPan.
        YunPan doc = CloudDiskFileUtils.toYunPan(file("notes.docx"));
        assertEquals("docx", doc.getSuffix());
        assertEquals(R.drawable.ic_word_file, CloudDiskFileUtil.getFileIcon(activity, doc));

        UserInfo me = new com.google.gson.Gson().fromJson("{\"puid\":\"p1001\"}", UserInfo.class);
        // Only a CX_SELECT_CLOUDRES typeflag is parsed, and any other returns null; each entry
        // gets the user's puid and a parent path built from its objectId.
        ArrayList<CloudDiskFile1> picked = CloudDiskFileUtils.parseSelectedFiles(
                "{\"typeflag\":\"CX_SELECT_CLOUDRES\",\"info\":[{\"name\":\"a.txt\",\"objectId\":\"o9\",\"isfile\":true}]}", me);
        assertEquals("{\"objectId\":\"o9\"}", picked.get(0).getParentPath());
        assertEquals("p1001", picked.get(0).getPuid());
        assertNull(CloudDiskFileUtils.parseSelectedFiles("{\"typeflag\":\"OTHER\",\"info\":[]}", me));

        // A round trip through an attachment keeps the name and resid and takes the suffix from
        // the name.
        CloudDiskFile1 back = CloudDiskFileUtils.fromAttachment(ForwardHelper2.convertToAttachment(file("clip.mp4")));
        assertEquals("clip.mp4", back.getName());
        assertEquals("mp4", back.getSuffix());
        assertEquals("r1", back.getResid());
        assertEquals(R.drawable.icon_att_video, CloudDiskFileUtil.getAttFileIcon(activity,
                ForwardHelper2.convertToAttachment(file("clip.mp4")).getAtt_clouddisk()));
        // Phone files are matched by the suffix of their path.
        assertEquals(R.drawable.ic_txt_file, CloudDiskFileUtil.getFileIcon(activity, new ImportFileInfo("/sdcard/plan.txt")));
    }
}
