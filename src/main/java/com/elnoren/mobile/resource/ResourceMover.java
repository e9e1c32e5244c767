/*
 * Builds a list of folders the selection can be moved into and shows it as a dialog, then hands
 * the picked folder to the callback. collect walks the tree depth first from ResourceManager2's
 * root, so each parent comes before its children. Each name in the dialog sits at the same index
 * as its folder in targets.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks where a batch edit's selection goes: a list of the folder tree's folders (the top first),
 * without the folder the items are in and without the selected folders themselves.
 */
public final class ResourceMover {

    public interface MoveCallback {
        void onTargetSelected(Resource dest);
    }

    private ResourceMover() {
    }

    public static void selectTargetFolder(Activity activity, String folderKey, List<Resource> selected, final MoveCallback callback) {
        final List<Resource> targets = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // A folder matches a selected item only when both cataid and key are equal. The return
        // then skips its whole subtree, so nothing is offered as a move into itself or its
        // descendants.
        collect(ResourceManager2.getRoot(), folderKey, selected, targets);
        for (Resource target : targets) {
            String name = FolderUtils.getFolderInfo(target).getFolderName();
            // A blank folder name is shown as the my-course string instead.
            names.add(StringUtils.isEmpty(name) ? activity.getString(R.string.bookCollections_myCourse) : name);
        }
        new AlertDialog.Builder(activity).setTitle(R.string.common_move_to)
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onTargetSelected(targets.get(which));
                    }
                }).setNegativeButton(R.string.comment_cancle, null).show();
    }

    private static void collect(Resource folder, String folderKey, List<Resource> selected, List<Resource> into) {
        for (Resource item : selected) {
            if (StringUtils.isEqual(item.getCataid(), folder.getCataid()) && StringUtils.isEqual(item.getKey(), folder.getKey())) {
                return;
            }
        }
        // The folder whose key equals folderKey is left out of the list, but its children are
        // still walked.
        if (!StringUtils.isEqual(folder.getKey(), folderKey)) {
            into.add(folder);
        }
        if (folder.getSubResource() != null) {
            for (Resource child : folder.getSubResource()) {
                // Only children that FolderUtils gives folder info for are walked; other items are
                // neither listed nor descended into.
                if (FolderUtils.getFolderInfo(child) != null) {
                    collect(child, folderKey, selected, into);
                }
            }
        }
    }
}
