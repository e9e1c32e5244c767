/*
 * Lets the user pick images from the device's local albums, optionally taking a new photo or
 * cropping one, and returns the choice to the host activity. onActivityCreated starts a loader
 * whose background step reads every bucket from AlbumImageDao and appends one combined bucket with
 * id "-1" holding all images, and onImagesLoaded shows that last bucket in a three-column grid.
 * Grid taps reach selectedImages through ImageGridAdapter's SelectionListener, and selectedCount,
 * the done button and the original-size checkbox all follow that list. Preview, camera and crop
 * results come back through onActivityResult, and finishWithResult ends the activity with either
 * the selection or a crop request.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.email.utils.FileSizeUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.ImageBucket;
import com.elnoren.mobile.group.dao.AlbumImageDao;
import com.elnoren.reserveseat.ui.ItemOffsetDecoration;
import com.fanzhou.common.ImageItem;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.elnoren.util.AppConstants;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 本地相册选择
 */
public class AlbumChooseFragment extends BaseFragment implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 0xff21;// 拍照

    /**
     * Loader id and request codes; onActivityResult and loadImages dispatch on these values.
     */
    public static final int REQUEST_LOADER_ALBUM = 0xaa01;
    public static final int REQUEST_PREVIEW = 0xafff;
    public static final int REQUEST_CROP = 0xaffe;
    /**
     * With the default limit of 1, initData leaves singleChoice true, so a grid tap returns that
     * image at once.
     */
    public static final int DEFAULT_MAX_COUNT = 1;
    public static final int FLAG_NONE = 0;

    // intent extra name
    public final static String EXTRA_IMG_MAX_SIZE = "imgMaxSize";
    public final static String EXTRA_CROP = "crop";
    public final static String EXTRA_SET_OUTPUT_SIZE = "setOutputSixe";

    private Activity activity;
    private View rootView;
    private TextView folderNameView;
    private CheckBox originalCheckBox;

    private TextView tipView;
    private TextView titleView;
    private Button okButton;
    private Button leftButton;
    private Button rightButton;
    private LinearLayout folderLayout;

    private RecyclerView albumRecyclerView;
    private View loadingView;
    private Handler handler;
    private PopupWindow folderPopup;

    private List<ImageBucket> buckets;
    private ArrayList<ImageItem> displayImages;
    private ArrayList<ImageItem> selectedImages;
    /**
     * Index into buckets of the folder on screen; it is static, so every instance of this fragment
     * shares it. onImagesLoaded sets it to the last bucket, which is the combined one.
     */
    public static int currentFolderIndex;

    private ImageGridAdapter imageAdapter;

    /**
     * selectedCount starts equal to initialSelectedCount (the size of the list passed in) and then
     * moves by one per change; updateDoneButton reads both.
     */
    private int selectedCount = 0;
    private int initialSelectedCount = 0;
    private int maxCount = DEFAULT_MAX_COUNT;

    private LoaderManager loaderManager;

    private AlbumImageDao imageDao;
    /**
     * When true, a null entry at the end of displayImages serves as the camera cell.
     */
    private boolean userCamera = false;
    private File cameraFile;
    private boolean isOriginal = false;
    /**
     * Stays true only while maxCount is at most 1.
     */
    private boolean singleChoice = true;
    private boolean crop = false;
    private boolean setOutputSize = true;
    private String cameraFileName;
    private int aspectX;
    private int aspectY;
    private int canChooseOriginal;//是否可以选择原图
    /**
     * Output file of the crop request; onActivityResult needs it non-null to deliver the
     * REQUEST_CROP result.
     */
    File cropFile = null;

    public static Fragment newInstance() {
        return new AlbumChooseFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        handler = new Handler();
        imageDao = new AlbumImageDao();
        imageDao.init(activity);
        loaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.plugin_camera_album, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            canChooseOriginal = bundle.getInt("canChooseOriginalImg", 0);
            crop = bundle.getBoolean(EXTRA_CROP, false);
            setOutputSize = bundle.getBoolean(EXTRA_SET_OUTPUT_SIZE, true);
            aspectX = bundle.getInt("aspectX", 1);
            aspectY = bundle.getInt("aspectY", 1);
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only after the views exist, since it shows loadingView and later fills
        // the adapter.
        loadImages();
    }

    private void initViews(View root) {
        // initData must run before setListeners, which attaches to the imageAdapter that initData
        // creates.
        displayImages = new ArrayList<>();
        // 相册顶部容器添加点击事件，返回相册顶部
        View headView = root.findViewById(R.id.headview);
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumRecyclerView != null) {
                    scrollToTop();
                }
            }
        });
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        rightButton = (Button) root.findViewById(R.id.btnRight);
        rightButton.setTextColor(0xff0099ff);
        rightButton.setText(R.string.choose_canncel);
        rightButton.setVisibility(View.VISIBLE);
        folderLayout = (LinearLayout) root.findViewById(R.id.btnShowFoler);
        tipView = (TextView) root.findViewById(R.id.tvTip);
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        okButton = (Button) root.findViewById(R.id.btnOk);
        albumRecyclerView = (RecyclerView) root.findViewById(R.id.gvAlbum);
        albumRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        albumRecyclerView.addItemDecoration(new ItemOffsetDecoration(3,4, false));
        folderNameView = (TextView) root.findViewById(R.id.tvCurFolder);
        loadingView = root.findViewById(R.id.pbLoading);
        originalCheckBox = (CheckBox) root.findViewById(R.id.cbOriginalImg);
        titleView.setText(R.string.album_title);
        if (canChooseOriginal == 1) {
            originalCheckBox.setVisibility(View.VISIBLE);
        }

        initData();
        setListeners();
    }

    /**
     * Jumps part of the way before animating so a long list does not animate the whole distance.
     * Example: with items 300 to 320 visible, it jumps to position 20 and then smooth-scrolls to
     * 0; if the last visible item is at most 20, it only smooth-scrolls.
     */
    private void scrollToTop() {
        RecyclerView.LayoutManager layoutManager = albumRecyclerView.getLayoutManager();
        GridLayoutManager mGridLayoutManager = (GridLayoutManager) layoutManager;
        int firstItemPosition = mGridLayoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = mGridLayoutManager.findLastVisibleItemPosition();
        if (firstItemPosition != 0) {
            if (lastItemPosition > 20) {
                albumRecyclerView.scrollToPosition(20);
            }
            albumRecyclerView.smoothScrollToPosition(0);
        }
    }

    private void setListeners() {
        imageAdapter.setSelectionListener(new ImageGridAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(CheckBox checkBox, View cover, int position, boolean isChecked) {
                // A new check at the limit is rolled back: the checkbox is unchecked and the cover
                // hidden. Example: with maxCount 9 and 9 selected, a tenth tap only shows the
                // toast.
                if (selectedImages.size() >= maxCount && isChecked) {
                    String text = String.format(getString(R.string.choose_pic_max_count), maxCount);
                    ToastUtil.showToast(activity, text);
                    checkBox.setChecked(false);
                    cover.setVisibility(View.GONE);
                    return;
                }
                ImageItem imageItem = displayImages.get(position);
                if (isChecked) {
                    // The lookup prevents a second copy of the same path, and selectedCount
                    // changes only when the list really changes.
                    if (findSelectedItem(imageItem) == null) {
                        // A newly picked image takes on the current original-size choice.
                        if (canChooseOriginal == 1) {
                            imageItem.setUploadOriginal(isOriginal);
                        }
                        selectedImages.add(imageItem);
                        selectedCount++;
                    }
                } else {
                    ImageItem remove = findSelectedItem(imageItem);
                    if (remove != null) {
                        selectedImages.remove(remove);
                        selectedCount--;
                    }
                    cover.setVisibility(View.GONE);
                }
                updateDoneButton();

            }

            @Override
            public boolean isSelected(ImageItem image) {
                return findSelectedItem(image) != null;
            }

            @Override
            public void onPreviewClick(int position) {
                // In single choice mode a tap replaces any earlier selection with the tapped image
                // and returns at once; otherwise it opens the preview.
                if (singleChoice) {
                    ImageItem clickItem = imageAdapter.getImageItem(position);
                    selectedImages.clear();
                    selectedImages.add(clickItem);
                    finishWithResult();
                } else {
                    openPreview(position);
                }

            }

            @Override
            public void onCameraClick() {
                // The camera is refused once the limit is reached, because its photo is
                // auto-selected.
                if (selectedImages.size() >= maxCount) {
                    String text = String.format(getString(R.string.choose_pic_max_count), maxCount);
                    ToastUtil.showToast(activity, text);
                } else {
                    openCamera();
                }
            }
        });

        originalCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is applied to every selected item, and the label shows their total size
                // only while checked.
                boolean bSelectOriginal = originalCheckBox.isChecked();
                setAllUploadOriginal(bSelectOriginal);
                if (bSelectOriginal) {
                    long totalSize = calcOriginalSize();
                    if (totalSize >= 0) {
                        String formatSize = FileSizeUtils.formatSize(totalSize);
                        originalCheckBox.setText("原图" + "(" + formatSize + ")");
                    }
                } else {
                    originalCheckBox.setText("原图");
                }
                isOriginal = bSelectOriginal;
            }
        });

        okButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        folderLayout.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Returns null for an empty or null list. It first tries contains, then falls back to
     * comparing image paths, and it returns the stored instance so that a later remove() takes out
     * the right object.
     */
    public ImageItem findSelectedItem(ImageItem image) {
        ImageItem selected = null;
        if (selectedImages != null && !selectedImages.isEmpty()) {
            if (selectedImages.contains(image)) {
                selected = image;
            } else {
                String path = image.getImagePath();
                for (ImageItem item : selectedImages) {
                    if (path.equals(item.getImagePath())) {
                        selected = item;
                        break;
                    }
                }
            }
        }
        return selected;
    }

    private void setAllUploadOriginal(boolean isOriginal) {
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (ImageItem item : selectedImages) {
                item.setUploadOriginal(isOriginal);
            }
        }
    }

    /**
     * Preloads any selection passed as "selectedBmp". The adapter receives displayImages itself,
     * so later clear and add calls on that list change what the grid shows once it is refreshed.
     */
    private void initData() {
        buckets = new ArrayList<>();
        displayImages = new ArrayList<>();
        selectedImages = new ArrayList<>();
        Bundle bundle = getArguments();
        if (bundle != null) {

            List<ImageItem> list = (List<ImageItem>) bundle.getSerializable("selectedBmp");
            if (list != null && !list.isEmpty()) {
                selectedImages.addAll(list);
            }
            selectedCount = initialSelectedCount = selectedImages.size();

            maxCount = bundle.getInt(EXTRA_IMG_MAX_SIZE, maxCount);
            userCamera = bundle.getBoolean("userCamera", false);
        }
        if (maxCount > 1) {
            singleChoice = false;
        }
        imageAdapter = new ImageGridAdapter(activity.getApplicationContext(), displayImages);
        imageAdapter.setSingleChoice(singleChoice);
        albumRecyclerView.setAdapter(imageAdapter);
        updateOriginalCheck();

    }

    /**
     * isOriginal becomes true if any selected item is flagged, and the loop stops at the first
     * one. When original choice is off or nothing is selected, the current value is kept.
     */
    private void updateOriginalCheck() {
        if (canChooseOriginal == 1 && selectedImages != null && !selectedImages.isEmpty()) {
            for (ImageItem item : selectedImages) {
                isOriginal = item.isUploadOriginal();
                if (isOriginal) {
                    break;
                }
            }
        }
        originalCheckBox.setChecked(isOriginal);
    }

    /**
     * Under 1000 images, a copy of the shown list goes in the intent. At 1000 or more, only a flag
     * and the current bucket id are sent so the preview can load images from the database.
     */
    private void openPreview(int position) {

        Intent intent = new Intent(activity, AlbumPreviewActivity.class);
        intent.putExtra("position", position);

        if (displayImages.size() < 1000) {
            ArrayList<ImageItem> images = new ArrayList<>();
            images.addAll(displayImages);
            // Drops the trailing null camera cell from the copy.
            if (!images.isEmpty() && images.get(images.size() - 1) == null) {
                images.remove(images.size() - 1);
            }
            intent.putExtra("showImgList", images);
        } else {
            intent.putExtra("isLoadImgsFromDB", true);
            intent.putExtra("imgFolderId", buckets.get(currentFolderIndex).getBucketId());
        }
        intent.putExtra("selectedBmp", selectedImages);
        intent.putExtra("imgChooseMax", maxCount);
        intent.putExtra("canChooseOriginalImg", canChooseOriginal);
        // Started from the activity, so the REQUEST_PREVIEW result is delivered to the activity.
        activity.startActivityForResult(intent, REQUEST_PREVIEW);
    }


    // 刷新确认按钮，根据选中图片的多少启用或禁用按钮
    public void updateDoneButton() {

        // The button is disabled when the count is zero and either images are still selected or
        // none were passed in. Example: with 2 passed in and both deselected, the count is 0, the
        // list is empty and the initial count is 2, so it stays enabled, without a count, and an
        // empty selection can be confirmed.
        if (selectedCount <= 0 && (selectedImages.size() != 0 || initialSelectedCount <= 0)) {
            okButton.setClickable(false);
            okButton.setTextColor(getResources().getColor(R.color.color_cccccc));
            okButton.setBackgroundResource(R.drawable.bg_rect_e9ebec);
            okButton.setText(getString(R.string.comment_done));
            // The disabled state also clears the original-size choice.
            originalCheckBox.setEnabled(false);
            originalCheckBox.setChecked(false);
            isOriginal = false;
            originalCheckBox.setTextColor(0xff333333);
            originalCheckBox.setText("原图");
        } else {
            okButton.setClickable(true);
            okButton.setTextColor(0xffffffff);
            if (selectedCount > 0)
                okButton.setText(getString(R.string.comment_done) + "(" + selectedCount + ")");
            else
                okButton.setText(getString(R.string.comment_done));

            okButton.setBackgroundResource(R.drawable.bg_rect_0099ff);
            originalCheckBox.setEnabled(true);
            originalCheckBox.setTextColor(0xff0099ff);

            // calcOriginalSize returns -1 when the box is unchecked, so the size label is updated
            // only while checked.
            long totalSize = calcOriginalSize();
            if (totalSize >= 0) {
                String formatSize = FileSizeUtils.formatSize(totalSize);
                originalCheckBox.setText("原图" + "(" + formatSize + ")");
            }
        }
    }

    /**
     * Sums File.length over local items and skips items from the server. A missing file counts as
     * 0, and -1 means the box is unchecked.
     */
    private long calcOriginalSize() {
        long totalSize = -1;
        if (originalCheckBox.isChecked()) {
            long size = 0;
            for (ImageItem item : selectedImages) {
                if (!item.isFromServer()) {
                    File file = new File(item.getImagePath());
                    size += file.length();
                }
            }
            totalSize = size;
        }
        return totalSize;
    }


    @Override
    public void onClick(View v) {
        // The left and right buttons both close the activity without setting a result.
        if (v == leftButton) {
            activity.finish();
        } else if (v == okButton) {
            finishWithResult();
        } else if (v == folderLayout) {
            // The popup is built on first use because its height comes from laid-out views.
            if (folderPopup == null)
                folderPopup = createFolderPopup(activity);
            if (folderPopup.isShowing()) {
                folderPopup.dismiss();
            } else {
                showFolderPopup(v);
            }
        } else if (v == rightButton) {
            activity.finish();
        }
    }

    private void finishWithResult() {
        if (crop) {
            if (selectedImages != null && !selectedImages.isEmpty()) {
                String path = selectedImages.get(0).getImagePath();
                if (!path.startsWith("file://")) {
                    path = "file://" + path;
                }
                if (setOutputSize) {
                    final String finalPath = path;
                    // The image width is loaded asynchronously, and the height comes from the
                    // aspect ratio. Example: width 1200 with aspect 4:3 gives a ratio of 1.333 and
                    // a height of 900.
                    PhotoUtils.loadImageSize(activity.getApplication(), path, new PhotoUtils.SizeCallback() {
                        @Override
                        public void onSizeReady(int width) {
                            int height = width;
                            if (aspectX != aspectY) {
                                float ratio = (float) aspectX / aspectY;
                                height = (int) (width / ratio);
                            }
                            cropFile = PhotoUtils.cropPhoto(activity, finalPath, aspectX, aspectY, width, height, REQUEST_CROP);
                        }
                    });
                } else {
                    cropFile = PhotoUtils.cropPhoto(activity, path, aspectX, aspectY, REQUEST_CROP);
                }
            }
        } else {
            Intent data = new Intent();
            data.putExtra("selectedBmp", selectedImages);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        }
    }

    /**
     * The height is the root minus the header and bottom bar, so the popup covers the grid area.
     * This needs a completed layout, otherwise the heights read as zero.
     */
    public PopupWindow createFolderPopup(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.plugin_camera_image_file, null);
        int height = rootView.getHeight() - rootView.findViewById(R.id.headview).getHeight()
                - rootView.findViewById(R.id.lyBottom).getHeight();
        final PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, height);
        ListView folderListView = (ListView) root.findViewById(R.id.fileListView);

        FolderAdapter folderAdapter = new FolderAdapter(context, buckets);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectFolder(position);
                popup.dismiss();
            }

        });
        root.findViewById(R.id.pwFileView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#77000000")));
        // Focusable together with outside-touchable lets a tap outside close the popup.
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        return popup;
    }

    private void showFolderPopup(View anchor) {
        folderPopup.showAsDropDown(anchor, 0, 0);
        PopupRegistry.getInstance().register(folderPopup);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the button state after returning from another screen.
        updateDoneButton();

    }

    /**
     * Choosing the folder already shown does nothing. The camera cell is appended only for the
     * combined bucket with id "-1", and the index is updated after the list is rebuilt.
     */
    public void selectFolder(int position) {
        if (currentFolderIndex != position) {
            displayImages.clear();
            ImageBucket imageFolder = buckets.get(position);
            List<ImageItem> images = imageFolder.getImageList();
            displayImages.addAll(images);
            folderNameView.setText(imageFolder.getBucketName());
            if (userCamera && StringUtils.isEqual("-1", imageFolder.getBucketId())) {
                displayImages.add(null);
            }
            scrollToLast();
            currentFolderIndex = position;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For backType 0, the returned selection replaces the local one and the grid, count and
        // checkbox are refreshed. For backType 1, the activity finishes with the selection, even
        // when no list came back.
        if (requestCode == REQUEST_PREVIEW && resultCode == Activity.RESULT_OK) {
            int backType = data.getIntExtra("backType", 0);
            ArrayList<ImageItem> result = (ArrayList<ImageItem>) data.getSerializableExtra("selectedImages");
            if (result != null) {
                selectedImages.clear();
                selectedImages.addAll(result);
                if (backType == 0) {
                    imageAdapter.notifyDataSetChanged();
                    selectedCount = selectedImages.size();
                    updateOriginalCheck();
                    updateDoneButton();

                } else if (backType == 1) {
                    finishWithResult();
                }
            } else {
                if (backType == 1) {
                    finishWithResult();
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                ImageItem item = new ImageItem();
                item.setTokenTime(System.currentTimeMillis());
                item.setImagePath(cameraFile.getPath());
                // Inserts the photo just before the last element, the trailing null camera cell,
                // so that cell stays last.
                displayImages.add(displayImages.size() - 1, item);
                selectedImages.add(item);
                saveToGallery();
                // The new photo is selected automatically, so the count moves with it.
                selectedCount++;
                updateDoneButton();
                // Also puts the photo at the head of each bucket whose name contains "topicimg",
                // the folder openCamera writes into.
                addToTopicBucket(item);
                scrollToLast();
            }
        } else if (requestCode == REQUEST_CROP) {
            // cropFile is set by finishWithResult; without it the crop result is ignored.
            if (resultCode == Activity.RESULT_OK && data != null && cropFile != null) {
                finishWithCrop(Uri.fromFile(cropFile).toString());
            }
        }
    }

    private void finishWithCrop(String path) {
        Intent data = new Intent();
        data.putExtra("cutImagePath", path);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Records the new photo in the DAO under its generated name, then sends a media scan broadcast
     * for the file. It skips this if the activity is finishing or the file was not written.
     */
    private void saveToGallery() {
        new Thread() {
            public void run() {
                if (!activity.isFinishing() && cameraFile.exists()) {
                    try {
                        imageDao.insertImage(activity, cameraFileName, cameraFile.getAbsolutePath());
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.run();
    }

    private void addToTopicBucket(ImageItem item) {
        for (ImageBucket bucket : buckets) {
            if (bucket.getBucketName().contains("topicimg")) {
                bucket.getImageList().add(0, item);
            }
        }
    }

    /**
     * The adapter is refreshed first, and the scroll is posted 20 ms later so the grid can take in
     * the new items. An empty list clamps the index to 0, and the scroll is skipped if the
     * activity is finishing.
     */
    private void scrollToLast() {
        imageAdapter.refresh();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    int lastIndex = displayImages.size() - 1;
                    lastIndex = lastIndex < 0 ? 0 : lastIndex;
                    albumRecyclerView.scrollToPosition(lastIndex);
                }
            }
        }, 20);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        selectedImages.clear();
        if (displayImages != null && !displayImages.isEmpty()) {
            displayImages.clear();
        }
        if (buckets != null && !buckets.isEmpty()) {
            buckets.clear();
        }
        imageDao.close();
        imageDao = null;
    }

    // 根据时间先后排序
    private void sortByTokenTime(List<ImageItem> list) {
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    ImageItem back = (ImageItem) arg0;
                    ImageItem front = (ImageItem) arg1;
                    if (front.getTokenTime() == back.getTokenTime())
                        return 0;
                    else if (front.getTokenTime() < back.getTokenTime())
                        return 1;
                    else
                        return -1;
                }
            });
        }
    }

    private void openCamera() {
        // Needs mounted external storage; otherwise it only shows a toast. The file is named from
        // the current time down to milliseconds and goes into the "topicimg" folder, and the
        // intent is started from the activity.
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            ToastUtil.showToast(activity, R.string.msg_no_sdcard);
        } else {
            File appRootDir = new File(AppConstants.DATA_DIR + "/topicimg/");
            if (!appRootDir.exists()) {
                appRootDir.mkdirs();
            }
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            cameraFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS")
                    .format(new Date()) + ".jpg";
            cameraFile = new File(appRootDir, cameraFileName);
            Uri imageUri = Uri.fromFile(cameraFile);
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            getImageByCamera.putExtra("orientation", 0);
            getActivity().startActivityForResult(getImageByCamera, REQUEST_CAMERA);
        }
    }

    private void loadImages() {
        // Destroying the old loader first makes initLoader build a new one and rescan, rather than
        // return an earlier result.
        loaderManager.destroyLoader(REQUEST_LOADER_ALBUM);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(REQUEST_LOADER_ALBUM, null, new ImageLoaderCallbacks());
    }

    public class ImageLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader imageLoader = new DataLoader(activity, args);
            imageLoader.setOnLoadingListener(new DataLoader.OnLoadingListener() {
                @Override
                public void onLoadingInBackground(DataLoader loader, Result result) {
                    // A null answer becomes an empty list, so the combined bucket is still added.
                    List<ImageBucket> allBuckets = imageDao.getImageBuckets(false);
                    if (allBuckets == null) {
                        allBuckets = new ArrayList<>();
                    }
                    List<ImageItem> allImages = new ArrayList<>();
                    for (ImageBucket bucket : allBuckets) {
                        allImages.addAll(bucket.getImageList());
                    }
                    // 排序
                    if (!allImages.isEmpty()) {
                        sortByTokenTime(allImages);
                    }

                    // The combined bucket goes last, and onImagesLoaded depends on that position
                    // to pick it.
                    ImageBucket bucket = new ImageBucket();
                    bucket.setBucketId("-1");
                    bucket.setBucketName("所有图片");
                    bucket.setImageList(allImages);
                    bucket.setCount(allImages.size());
                    allBuckets.add(bucket);
                    result.setStatus(1);
                    result.setData(allBuckets);
                }
            });
            return imageLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            onImagesLoaded(loader, result);
        }

        public void onImagesLoaded(Loader<Result> loader, Result result) {

            // The loader is dropped once delivered, so the next loadImages starts fresh.
            loaderManager.destroyLoader(loader.getId());
            // A null result keeps the earlier buckets.
            if (result != null) {
                List<ImageBucket> imgs = (List<ImageBucket>) result.getData();
                buckets.clear();
                if (imgs != null && !imgs.isEmpty()) {
                    buckets.addAll(imgs);
                }
            }

            displayImages.clear();
            if (!buckets.isEmpty()) {
                int size = buckets.size();
                ImageBucket imageFolder = buckets.get(size - 1);
                List<ImageItem> images = imageFolder.getImageList();
                displayImages.addAll(images);
            }
            // The camera cell is added after the combined bucket's images, which are shown first.
            if (userCamera) {
                displayImages.add(null);
            }
            scrollToLast();
            // This becomes -1 when no buckets were found.
            currentFolderIndex = buckets.size() - 1;
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

    }

}
