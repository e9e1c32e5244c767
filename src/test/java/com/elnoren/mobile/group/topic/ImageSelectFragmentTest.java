/*
 * Robolectric test of ImageSelectFragment hosted in FragmentHostActivity with a limit of two
 * images. An album result and a camera result each add one image; the fragment updates its count
 * text and calls the selected-count listener after each. Once the limit is reached, the add tile's
 * popup refuses to pick more. tapTile binds a fresh holder for a position and clicks it, and text
 * reads a TextView on the host.
 */
package com.elnoren.mobile.group.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentHostActivity;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.fanzhou.common.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Picking up to two images for a reply, from the album and the camera. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectFragmentTest {

    /**
     * Set at the start of the test; tapTile and text both read it.
     */
    private FragmentHostActivity host;

    private void tapTile(int position) {
        RecyclerView list = (RecyclerView) host.findViewById(R.id.rvSelectedImage);
        // A fresh holder is created and bound instead of laying out the list; view type 0 is used
        // for every position, image or add tile.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    private String text(int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    @Test
    public void addsAlbumAndCameraImagesUpToTheLimit() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, ImageSelectFragment.class.getName())
                .putExtra("imageMaxCount", 2);
        host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        ImageSelectFragment fragment = (ImageSelectFragment) host.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        final int[] counted = new int[1];
        // The lambda can only write into an effectively final array, so the latest count is kept
        // in its one slot.
        fragment.setOnSelectedCountListener(count -> counted[0] = count);
        assertEquals("0/2", text(R.id.tvSelectedCount));

        // With no images, tile 0 is the add tile; it opens AlbumActivity with imgMaxSize 2 here,
        // the limit with nothing picked.
        tapTile(0);
        Intent album = shadowOf(host).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(2, album.getIntExtra("imgMaxSize", 0));
        ImageItem picked = new ImageItem();
        picked.setImagePath("/sdcard/DCIM/a.jpg");
        ArrayList<ImageItem> chosen = new ArrayList<>();
        chosen.add(picked);
        // receiveResult delivers the album's selectedBmp list back through the host to the
        // fragment, adding one image.
        shadowOf(host).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("selectedBmp", chosen));
        assertEquals("1/2", text(R.id.tvSelectedCount));
        assertEquals(1, counted[0]);

        // tiles now: the image, then add; the camera writes the photo where it was asked to
        fragment.openCamera(host);
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // An empty file is written at the EXTRA_OUTPUT path before the result arrives, and the
        // result intent is null because the photo is read from that path.
        new FileOutputStream(photo).close();
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("2/2", text(R.id.tvSelectedCount));
        assertEquals("不能再选择图片了", text(R.id.tvSelectTip));
        // The camera photo becomes the second selected image, after the album image.
        assertEquals(photo.getPath(), fragment.getSelectedImages().get(1).getImagePath());
        assertEquals(2, counted[0]);

        // With two images, position 2 is the add tile; its popup's select button shows the limit
        // toast and starts no activity.
        tapTile(2);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btnSelectImage).performClick();
        assertEquals("亲，您添加的图片数量已经达到限制了哦~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
