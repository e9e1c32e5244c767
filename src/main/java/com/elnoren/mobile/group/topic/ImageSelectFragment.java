/*
 * Shows a horizontal strip of picked images for a topic reply and keeps it within a maximum count.
 * The strip is backed by two lists. selectedImages holds the real picks, and displayItems is what
 * the adapter draws: the picks followed by an add tile, or a gallery tile and a camera tile when
 * nothing has been chosen yet. Picks arrive through the album screen, which replaces the whole
 * selection, or the camera, which appends one file. Both come back through onActivityResult. Each
 * change refreshes the count text and tells an optional count listener.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.SelectedImageAdapter;
import com.elnoren.util.AppConstants;
import com.fanzhou.common.ImageItem;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片的布局，供topic reply使用
 */
public class ImageSelectFragment extends BaseFragment {
    private static final int REQUEST_ALBUM = 61441;
    private static final int REQUEST_TAKE_PHOTO = 61442;

    /**
     * Images come first in displayItems, so an adapter position below the image count is also an
     * index into this list.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private ArrayList<ImageItem> displayItems = new ArrayList<>();
    private ArrayList<ImageItem> historyImages;
    /**
     * Replaced in readArguments by the "imageMaxCount" argument, which falls back to 9 when the
     * key is absent.
     */
    private int maxCount = 9;
    private int canChooseOriginal;

    private View rootView;
    private TextView selectedCountText;
    private TextView tipText;
    private RecyclerView imageRecyclerView;
    /**
     * Target file of the running camera request, kept until its result arrives and cleared once
     * the photo is added.
     */
    private File photoFile;
    private SelectedImageAdapter adapter;
    private OnSelectedCountListener countListener;
    private Context context;

    /**
     * Fixed tile items, told apart by the ordinal of their SELECT_TYPE and reused each time
     * displayItems is rebuilt.
     */
    private ImageItem addItem = new ImageItem(ImageItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    private ImageItem galleryItem = new ImageItem(ImageItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal());
    private ImageItem takePhotoItem = new ImageItem(ImageItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal());


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public static ImageSelectFragment newInstance(Bundle args) {
        ImageSelectFragment fragment = new ImageSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no arguments the fragment returns no view, so none of the view fields below are
        // set.
        if (!readArguments()) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_reply_select_img, null, false);
        bindViews(rootView);
        setupRecyclerView();
        bindAdapterCallbacks();
        updateCountText();
        return rootView;
    }

    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        // A missing list becomes empty, so historyImages is never null after this method returns
        // true.
        historyImages = args.getParcelableArrayList("historyImages");
        canChooseOriginal = args.getInt("canChooseOriginalImg");
        maxCount = args.getInt("imageMaxCount", 9);
        if (historyImages == null) {
            historyImages = new ArrayList<>();
        }
        return true;
    }

    private void bindViews(View rootView) {
        imageRecyclerView = rootView.findViewById(R.id.rvSelectedImage);
        selectedCountText = rootView.findViewById(R.id.tvSelectedCount);
        tipText = rootView.findViewById(R.id.tvSelectTip);
    }

    private void bindAdapterCallbacks() {
        adapter.setOnImageActionListener(new SelectedImageAdapter.OnImageActionListener() {
            @Override
            public void onAlbumClick() {
                //相册
                openAlbum(getActivity());
            }

            @Override
            public void onAddClick() {
                //选择图片来源
                showImageSourcePopup();
            }

            @Override
            public void onCameraClick() {
                //照相
                openCamera(getActivity());
            }

            @Override
            public void onImageClick(SelectedImageAdapter.ImageViewHolder holder) {
                //点击图片预览
                openGallery(holder.getAdapterPosition());
            }

            @Override
            public void onImageDelete(SelectedImageAdapter.ImageViewHolder holder) {
                //删除图片
                removeImage(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Must run before bindAdapterCallbacks, because the adapter is created here.
     */
    private void setupRecyclerView() {
        displayItems.clear();
        if (selectedImages.isEmpty()) {
            //显示相册，拍照
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);
        } else {
            //显示图片，添加
            displayItems.addAll(selectedImages);
            displayItems.add(addItem);
        }
        // Attaches a new horizontal layout manager and adapter on each call, so one call per view
        // is enough.
        imageRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        adapter = new SelectedImageAdapter(context, displayItems);
        imageRecyclerView.setAdapter(adapter);
    }

    private void showImageSourcePopup() {
        View popupView = LayoutInflater.from(context).inflate(R.layout.pw_group_avatar_options, null);
        // Full-screen and focusable, so the whole screen is covered while the source choices are
        // shown.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        // Tapping the backdrop outside the buttons closes the popup without choosing a source.
        View rlContainer = popupView.findViewById(R.id.viewContainer);
        rlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        PopupRegistry.getInstance().register(popupWindow);

        TextView takePhotoBtn = popupView.findViewById(R.id.btnTakePhoto);
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                openCamera(getActivity());
            }
        });
        TextView selectImageBtn = popupView.findViewById(R.id.btnSelectImage);
        selectImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                openAlbum(getActivity());
            }
        });
        // The preview row of this shared layout is hidden; only the camera, album and cancel
        // buttons are used here.
        LinearLayout preview = popupView.findViewById(R.id.llPreview);
        preview.setVisibility(View.GONE);
        TextView cancelBtn = popupView.findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    private void openGallery(int position) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumGalleryActivity.class);
        // The preview gets a copy of the selection, and its result uses the album request code, so
        // it is handled as an album result that replaces the selection.
        ArrayList<ImageItem> previewList = new ArrayList<>();
        previewList.addAll(selectedImages);
        intent.putExtra("selectedBmp", previewList);
        intent.putExtra("position", position);
        getActivity().startActivityForResult(intent, REQUEST_ALBUM);
    }

    public void openAlbum(Activity activity) {
        // Refuses when the count already equals the limit; with maxCount 9 and 9 picks, a toast is
        // shown and no screen opens.
        if (getSelectedCount() >= maxCount) {
            ToastUtil.showToast(context, "亲，您添加的图片数量已经达到限制了哦~");
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, AlbumActivity.class);
            intent.putExtra("selectedBmp", selectedImages);
            intent.putExtra("canChooseOriginalImg", canChooseOriginal);
            intent.putExtra("imgMaxSize", maxCount);
            // Started on the activity, so the result goes to that activity's onActivityResult;
            // this fragment's handler runs only if the activity passes the result on.
            activity.startActivityForResult(intent, REQUEST_ALBUM);
        }
    }

    public void openCamera(Activity activity) {
        if (getSelectedCount() >= maxCount) {
            ToastUtil.showToast(activity, "亲，您添加的图片数量已经达到限制了哦~");
        } else {
            // Photos go to a "topicimg" folder under the app data directory, which is created on
            // first use.
            File imgPath = new File(AppConstants.DATA_DIR, "topicimg");
            if (!imgPath.exists()) {
                imgPath.mkdirs();
            }
            // The millisecond timestamp name keeps each capture from overwriting an earlier one.
            photoFile = new File(imgPath, System.currentTimeMillis() + ".jpg");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file URI instead of returning it in the
            // result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    public int getSelectedCount() {
        return selectedImages.size();
    }

    private void removeImage(int position) {
        // -1 is RecyclerView.NO_POSITION, given for a holder no longer bound to the adapter.
        if (position == -1) {
            return;
        }
        selectedImages.remove(position);
        // Removing the same index from both lists keeps them aligned, since the images lead
        // displayItems; the trailing add tile stays even when the last image goes.
        displayItems.remove(position);

        if (!notifyChanged()) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSelectedImages(List<ImageItem> imageItems) {
        selectedImages.clear();
        selectedImages.addAll(imageItems);

        // Rebuilds the displayed list from the new selection and always ends it with the add tile.
        displayItems.clear();
        displayItems.addAll(selectedImages);
        displayItems.add(addItem);

        if (!notifyChanged()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Calls the listener whether or not the fragment is attached, but updates the text only when
     * attached. It returns true when detached so callers skip the adapter refresh and leave the
     * views alone.
     */
    private boolean notifyChanged() {
        if (countListener != null) {
            countListener.onCountChanged(getSelectedCount());
        }

        if (!isAdded()) {
            return true;
        } else {
            updateCountText();
        }

        return false;
    }

    public void addImage(ImageItem item) {
        // Same limit as openAlbum; an item arriving at the limit is dropped after the toast.
        if (getSelectedCount() >= maxCount) {
            ToastUtil.showToast(context, "亲，您添加的图片数量已经达到限制了哦~");
            return;
        }
        //显示图片
        selectedImages.add(item);

        displayItems.clear();
        displayItems.addAll(selectedImages);
        displayItems.add(addItem);

        if (!notifyChanged()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only empties the two lists, with no adapter refresh, count text update or listener call.
     */
    public void clearSelection() {
        selectedImages.clear();
        displayItems.clear();
    }

    private void updateCountText() {
        if (isAdded()) {
            // Shown as "picked/limit", for example "3/9"; at or above the limit the tip says no
            // more images can be picked.
            selectedCountText.setText(getSelectedCount() + "/" + maxCount);
            if (getSelectedCount() >= maxCount) {
                tipText.setText("不能再选择图片了");
            } else {
                tipText.setText("还可以选择图片");
            }
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this fragment's selection.
     */
    public List<ImageItem> getSelectedImages() {
        return selectedImages;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TAKE_PHOTO) {
            //拍照
            if (resultCode == Activity.RESULT_OK) {
                // Runs only if the camera actually wrote the file; photoFile is reset after
                // addImage even when the limit rejects the photo.
                if (photoFile != null && photoFile.exists()) {
                    String imgPath = photoFile.toString();
                    ImageItem item = new ImageItem();
                    item.setImagePath(imgPath);
                    addImage(item);
                    photoFile = null;
                }
            }
        } else if (requestCode == REQUEST_ALBUM) {
            //相册
            if (data != null && resultCode == Activity.RESULT_OK) {
                ArrayList<ImageItem> selectedList = (ArrayList<ImageItem>) data.getSerializableExtra("selectedBmp");
                // A null or empty album result is ignored, so cancelling out of the album keeps
                // the current selection instead of clearing it.
                if (selectedList == null || selectedList.isEmpty()) {
                    return;
                }
                setSelectedImages(selectedList);
            }
        }
    }

    public void setOnSelectedCountListener(OnSelectedCountListener listener) {
        this.countListener = listener;
    }

    public interface OnSelectedCountListener {
        void onCountChanged(int count);
    }
}
