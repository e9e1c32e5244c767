/*
 * Lets the signed-in user replace their avatar through a full-screen popup that offers taking a
 * photo, picking a local image or viewing the current avatar large. A camera shot goes on to a
 * crop step, and both the crop and album results reach handleImagePath, which turns a content or
 * file URI into a plain path. The image at that path is loaded, re-encoded as JPEG at quality 70
 * over the same file, and sent by an AvatarUploadTask together with the user id. On success the
 * old avatar leaves the memory cache, the user info takes the new URL, and the login manager
 * stores it. Subclasses get feedback only through the empty showMessage and onUploadProgress
 * hooks, and userInfo must be set before any view or upload path runs.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.group.ImageUrlUtils;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.PhotoUtils;
import com.elnoren.mobile.group.ui.UserAvatarViewerActivity;
import com.elnoren.mobile.login.AvatarUploadTask;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.cache.ImageCacheUtils;
import com.fanzhou.image.loader.AsyncImageLoader;
import com.fanzhou.image.loader.ImageLoadListener;
import com.fanzhou.task.AsyncTaskListener;
import com.fanzhou.to.TMsg;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AvatarUploadFragment extends BaseFragment {

    /**
     * Request codes that tell the three results apart in onActivityResult, where a photo result
     * starts a crop and a crop or album result starts the upload.
     */
    private static final int REQUEST_TAKE_PHOTO = 0xff01;
    private static final int REQUEST_CHOOSE_IMAGE = 0xff02;
    private static final int REQUEST_CROP_IMAGE = 0xff03;

    private static final int DEFAULT_AVATAR_SIZE = 180;
    /**
     * Passed as both width and height to the crop step, and used as the w and h values when
     * viewing an avatar not served from the photo host.
     */
    private static final int MAX_IMAGE_SIZE = 1024;
    
    /**
     * Set in onAttach, and used for every launch, toast, content query and broadcast here, so
     * those paths need the fragment attached.
     */
    protected Activity activity;
    
    /**
     * 当前登录用户信息
     */
    protected UserInfo userInfo;
    
    /**
     * 关联的操作图标的弹出窗口
     */
    private PopupWindow popupWindow;
    
    protected AsyncImageLoader imageLoader;
    
    /**
     * 添加照片时，存放原始拍摄的照片
     */
    protected File photoFile;
    
    /**
     * 添加照片时，存放裁切后的照片
     */
    private File cropFile;
    
    protected Handler handler;
    /**
     * Kept so onDestroyView can cancel an upload that has not finished.
     */
    private AvatarUploadTask uploadTask;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    
        imageLoader = AsyncImageLoader.getInstance();
        handler = new Handler();
    }


    /**
     * Built lazily by the first showPopupWindow and then reused. The window fills the parent and
     * takes focus. The take-photo and choose-image actions dismiss it inside their own methods,
     * while view-original and cancel dismiss it here first.
     */
    private void createPopupWindow() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.pw_avatar_options, null);
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.popup_window);
        
        PopupRegistry.getInstance().register(popupWindow);

        // Outside touches are turned off and the window covers the screen, so a tap on the
        // background view is how the user closes it without choosing.
        contentView.findViewById(R.id.parent).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });

        TextView takePhotoBtn = (TextView) contentView.findViewById(R.id.tvTakePhoto);
        takePhotoBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });

        TextView chooseLocalImageBtn = (TextView) contentView.findViewById(R.id.tvChooseLocalImage);
        chooseLocalImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseLocalImage();
            }
        });
        
        TextView viewOriginalImageBtn = (TextView) contentView.findViewById(R.id.tvViewOriginalImage);
        viewOriginalImageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                viewOriginalImage();
            }
        });
        
        TextView viewCancelBtn = (TextView) contentView.findViewById(R.id.tvViewCancel);
        viewCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });
    }
    
    /**
     * Needs the fragment's view to exist and to contain rootView, so call it only after the view
     * is created.
     */
    protected void showPopupWindow() {
        if (popupWindow == null) {
            createPopupWindow();
        }
        
        popupWindow.showAtLocation((View) getView().findViewById(R.id.rootView), Gravity.CENTER, 0, 0);
    }
    
    protected void dismissPopupWindow() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * getPhotoDir returning null means there is nowhere to store the shot, so a toast is shown
     * instead. EXTRA_OUTPUT makes the camera write straight into photoFile, which is why the
     * result case checks that file rather than the returned intent.
     */
    private void takePhoto() {
        dismissPopupWindow();
        String imgDir = PhotoUtils.getPhotoDir();
        if (imgDir == null) {
            ToastUtil.showToast(activity, R.string.no_sdcard);
            return;
        }
        photoFile = new File(imgDir, System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, REQUEST_TAKE_PHOTO);
    }

    private void chooseLocalImage() {
        dismissPopupWindow();
        try {
            Intent chooseLocalImageIntent = new Intent();
            chooseLocalImageIntent.setClass(activity, AlbumActivity.class);
            // Asks the album screen for a single image and for cropping; the REQUEST_CHOOSE_IMAGE
            // case then reads the "cutImagePath" extra from its result.
            chooseLocalImageIntent.putExtra("imgMaxSize", 1);
            chooseLocalImageIntent.putExtra("crop", true);
            getActivity().startActivityForResult(chooseLocalImageIntent, REQUEST_CHOOSE_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * userInfo must be non-null here. URLs on the photo host are mapped by ImageUrlUtils; any
     * other URL gets "w=1024&h=1024" added directly to its end, with no separator inserted by this
     * code.
     */
    private void viewOriginalImage() {
        String avatarUrl = userInfo.getAvatarUrl();
        
        if (StringUtils.isEmpty(avatarUrl)) {
            ToastUtil.showToast(activity, R.string.msg_you_haven_t_upload_picture);
        } else {
            if (avatarUrl.contains("photo.elnoren.com")) {
                avatarUrl = ImageUrlUtils.getOriginalImageUrl(avatarUrl);
            } else {
                avatarUrl += "w=" + MAX_IMAGE_SIZE + "&h=" + MAX_IMAGE_SIZE;
            }
            
            Intent viewAvatarIntent = new Intent(activity, UserAvatarViewerActivity.class);
            Bundle viewAvatarArgs = new Bundle();
            viewAvatarIntent.putExtra("args", viewAvatarArgs);
            viewAvatarArgs.putString("imageUrl", avatarUrl);
            activity.startActivity(viewAvatarIntent);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled camera or crop, ends the chain, and
        // photoFile and cropFile keep their last values.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
        case REQUEST_CHOOSE_IMAGE: {
            if (null != data) {
                String cutImagePath = data.getStringExtra("cutImagePath");
                if (!StringUtils.isEmpty(cutImagePath)) {
                    handleImagePath(cutImagePath);
                }
            }
            break;
        }
        
        case REQUEST_TAKE_PHOTO: {
            if (null != photoFile && photoFile.exists()) {
                // The returned File is kept so the REQUEST_CROP_IMAGE case knows where the cropped
                // image was written.
                cropFile = PhotoUtils.cropPhoto(activity, Uri.fromFile(photoFile).toString(), 1, 1, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE, REQUEST_CROP_IMAGE);
            }
            break;
        }
        
        case REQUEST_CROP_IMAGE: {
            // The path is built from cropFile, not read from data; data only has to be present.
            if (null != data && null != cropFile) {
                Uri uri = Uri.fromFile(cropFile);
                if (uri != null) {
                    handleImagePath(uri.toString());
                }
            }
            break;
        }

        default:
            break;
        }
    }
    
    private void handleImagePath(String path) {
    	if (path.startsWith("content://")) {
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.getContentResolver().query(Uri.parse(path),
                    proj,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                cursor.moveToFirst();
                path = cursor.getString(column_index);
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
		// The DATA column can yield null, and a blank path gives nothing to upload, so both cases
		// stop with the failure message.
		if(path == null || path.trim().equals("")){
			showMessage(getString(R.string.upload_photo_faild_with_net_error), false);
			return;
		}
		
		processImagePath(path);
    }
    
    /**
     * No-op hook; success is true only after an upload returns result 1.
     */
    protected void showMessage(String msg, boolean success){}
    
    /**
     * Hook for subclasses; by default it compresses in place and then uploads.
     */
    protected void processImagePath(String path) {
        loadAndCompressImage(path);
    }
    
    /**
     * Loads the file through the shared AsyncImageLoader, and in the callback overwrites that same
     * file with a quality-70 JPEG, so uploadAvatar sends the compressed bytes under the original
     * path. If no bitmap is loaded, nothing further happens and no message is shown.
     */
    protected void loadAndCompressImage(final String path) {
        if (null != path) {
            final File file = new File(path);
            imageLoader.loadImage(Uri.fromFile(file).toString(), new ImageLoadListener() {
                @Override
                public void onComplete(String imageUri, View view,Bitmap loadedImage) {
                    if (loadedImage != null) {
                        if (file.exists()) {
                            file.delete();
                        }
                        
                        // 对图片进行压缩
                        boolean saved = saveBitmap(loadedImage, file, 70);
                        // The bitmap is recycled as soon as it is written, before the upload
                        // starts, because only the file is needed from here on.
                        loadedImage.recycle();
                        if (!saved) {
                            showMessage(getString(R.string.upload_photo_faild_with_net_error), false);
                            return;
                        }

                        // 开始上传
                        uploadAvatar(path);
                    }
                }
            });
        }
    }
    
    /**
     * 保存bitmap
     * 
     * @param bitmap
     * @param destFile
     * @param quality 图片质量 0~100
     * @return 是否保存成功
     */
    public boolean saveBitmap(Bitmap bitmap, File destFile, int quality) {
        // Returns false for null arguments or any exception. It returns true only when writing,
        // flushing, closing and the scan broadcast all finish without throwing. The stream may be
        // closed a second time in finally, where close errors are ignored.
        if (null == bitmap || null == destFile) {
            return false;
        }

        boolean isOk = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
            
            // 让图片加入到系统图库中
            scanMediaFile(destFile);
            isOk = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return isOk;
    }

    /**
     * The task receives {user id, path}. Progress values are cast to int and passed to
     * onUploadProgress. A TMsg result of 1 means success, with getMsg holding the new avatar URL;
     * any other value sends getErrorMsg to showMessage.
     */
    private void uploadAvatar(final String path) {
        final LoginManager loginManager = LoginManager.getInstance(activity);
        if (!loginManager.isLoggedIn()) {
            ToastUtil.showToast(activity, "您还没有登录");
            return;
        }
        uploadTask = new AvatarUploadTask(activity);
        uploadTask.setTaskListener(new AsyncTaskListener() {
        	
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object progress) {
                onUploadProgress((int) progress);
            }

            @Override
            public void onPostExecute(Object result) {
                TMsg msg = (TMsg) result;
                if (msg.getResult() == 1) {
                    // 从缓存中清除原有的图片
                    if (!StringUtils.isEmpty(userInfo.getAvatarUrl())) {
                        // Evicts the old URL from the image loader's memory cache, so views do not
                        // keep showing the stale bitmap for it.
                        MemoryCacheUtils.removeFromCache(userInfo.getAvatarUrl(), ImageLoader.getInstance().getMemoryCache());
                    }

                    userInfo.setAvatarUrl((String) msg.getMsg());
                    showMessage(getString(R.string.upload_photo_success), true);

                    // 把用户新增的头像缓存到本地
                    String url = (String) msg.getMsg();
                    // Copies the local compressed file to the cache path for the new URL, so the
                    // new avatar can be found locally; a failed copy is only logged.
                    File imgFile = new File(ImageCacheUtils.getCacheFilePath(url));
                    AvatarUploadFragment.copyFile(new File(path), imgFile);

                    // Runs after setAvatarUrl, so the stored user info carries the new URL.
                    loginManager.setUserInfo(userInfo);
                } else {
                    showMessage(msg.getErrorMsg(), false);
                }
            }
        });
        uploadTask.execute(new String[]{userInfo.getId(), path});
    }
    
    protected void onUploadProgress(int progress) {
    }

    /**
     * 复制文件
     * 
     * @param srcFile 源文件
     * @param destFile 目标文件
     */
    public static void copyFile(File srcFile, File destFile) {
        // Copies the whole source in one transferTo call starting at offset 0. FileOutputStream
        // creates or truncates the target. Errors are only printed, so a partial target may
        // remain. The nested finally blocks make sure each of the four closes is attempted even if
        // an earlier one throws.
        FileInputStream inFis = null;
        FileOutputStream outFos = null;
        FileChannel inFc = null;
        FileChannel outFc = null;
        try {
            inFis = new FileInputStream(srcFile);
            outFos = new FileOutputStream(destFile);
            inFc = inFis.getChannel();
            outFc = outFos.getChannel();
            inFc.transferTo(0, inFc.size(), outFc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inFis != null) {
                    inFis.close();
                }
            } catch (IOException e) {
            } finally {
                try {
                    if (inFc != null) {
                        inFc.close();
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        if (outFos != null) {
                            outFos.close();
                        }
                    } catch (IOException e) {
                    } finally {
                        try {
                            if (outFc != null) {
                                outFc.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            }
        }
    }
    
    /**
     * 让图片加入到系統的图片库中
     */
    private void scanMediaFile(File file) {
        // A null file is ignored, so no broadcast is sent.
        if (null == file) {
            return;
        }

        Uri data = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data);
        activity.sendBroadcast(scanFileIntent);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // An upload still running when the view is destroyed is cancelled with cancel(true), which
        // allows its thread to be interrupted.
        if (uploadTask != null && !uploadTask.isFinished()) {
            uploadTask.cancel(true);
        }
    }
}
