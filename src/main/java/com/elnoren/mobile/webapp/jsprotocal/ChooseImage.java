/*
 * Lets a web page get images from the camera, the album or a video picker, then returns them to
 * the page. The "camare" mode from the request picks the source, or a bottom popup menu when the
 * mode is missing or unknown. The choice comes back through onActivityResult and collects
 * ImageItems in selectedImages. At the end the mode decides the next step: open an images screen,
 * send the paths, or compress and encode each image and send it to JavaScript. Flags set in
 * handleRequest (mode, singleImage, allowEditing, compressQuality) and the files set when the
 * camera is launched are read later in the result callbacks, so a request must come before its
 * results.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.ui.AlbumActivity;
import com.elnoren.mobile.group.ui.PhotoUtils;
import com.elnoren.mobile.upload.FileUploader;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.widget.SimpleAnimationListener;
import com.elnoren.util.AppConstants;
import com.fanzhou.common.ImageItem;
import com.fanzhou.image.loader.ImageLoader;
import com.fanzhou.ui.WebClient;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@JsProtocol(name = "CLIENT_CHOOSE_IMAGE")
public class ChooseImage extends BaseJsProtocol implements View.OnClickListener {

	/**
	 * Values of the request's "camare" field; MODE_MULTI opens nothing itself and only changes
	 * what happens once images are chosen, and any other value, including the -1 default, shows
	 * the popup menu.
	 */
	private static final int MODE_CAMERA = 0;
	private static final int MODE_GALLERY = 2;
	private static final int MODE_MULTI = 3;
	private static final int MODE_THIRD_PARTY = 4;
	/**
	 * Request codes matched in onActivityResult; REQUEST_IMAGES is the one that returns from the
	 * multi-image screen that MODE_MULTI opens.
	 */
	private static int REQUEST_GALLERY = 0xFF54;
	private static int REQUEST_VIDEO = 0xFF55;
	private static int REQUEST_IMAGES = 0xFF56;
	private static final int MAX_SIZE_PX = 1024;
	/**
	 * 180度
	 */
	private static final int ROTATE_180 = 180;

	private static final int REQUEST_CAMERA = 0xFF51;
	private static final int REQUEST_PICK = 0xFF52;
	private static final int REQUEST_CROP = 0xFF53;
	/**
	 * Target for the longer image side; compressImage divides by it to pick a decode sample size.
	 */
	public static final int TARGET_DIMENSION = 850;
	private int mode;
	private boolean allowEditing;//是否编辑图片
	private Handler handler = new Handler();
	private File cameraFile;
	private File cropFile;
	private String imageFileName;
	private PopupWindow menuPopup;
	private View menuView;
	private View menuBtns;
	/**
	 * Grows with camera and crop results, is replaced as a whole by a multi-select album result,
	 * and is cleared after each send or upload.
	 */
	private List<ImageItem> selectedImages = new ArrayList<ImageItem>();
	/**
	 * Overwritten in the constructor by the img_choose_maxSize resource.
	 */
	private int maxCount = 9;
	/**
	 * True while the slide-out runs, so a second close request does not restart it.
	 */
	private boolean menuAnimating = false;
	private Animation slideInAnim;
	private Animation slideOutAnim;
	private boolean singleImage = false;//是否单张图片
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A fraction from 0 to 1 scaled to JPEG quality; any other value gives quality 30 in
	 * compressImage.
	 */
	private double compressQuality = -1;//-1为默认

	private ImagePickHelper imageHelper;

	public ChooseImage(Activity activity, WebClient client) {
		super(activity, client);

		Resources res = activity.getResources();
		maxCount = res.getInteger(R.integer.img_choose_maxSize);

		slideInAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_in_bottom);
		slideOutAnim = AnimationUtils.loadAnimation(activity, R.anim.slide_out_bottom);

		initMenu();

		imageHelper = new ImagePickHelper();
	}

	@Override
	public void handleRequest(String params) {
		if(params!=null){
			try {
				JSONObject request = new JSONObject(params);
				singleImage = request.optBoolean("singleImage");	//是否单张
				// The key is spelled "camare" as the page sends it; the -1 default leads to the
				// menu.
				mode = request.optInt("camare", -1);
				allowEditing = request.optBoolean("allowsEditing", true);
				// org.json gives NaN when the key is absent; NaN is not -1 and not <= 1, so
				// quality falls back to 30.
				compressQuality = request.optDouble("compressQuality");
				if(mode == MODE_CAMERA){
					openCamera();
					return;
				}else if(mode == MODE_GALLERY){
					ImagePickHelper.openGallery(activity, REQUEST_GALLERY, REQUEST_VIDEO);	//打开相册
					return;
				}else if (mode == MODE_THIRD_PARTY){
					// 0 opens the camera, 1 the menu, 2 the gallery; any other value does nothing
					// but still returns.
					int thirdDataType = request.optInt("thirdDataType");
					if (thirdDataType == 0) {
						openCamera();
						return;
					}else if (thirdDataType == 1){
						openDefaultMenu();
					}else if(thirdDataType == 2){
						ImagePickHelper.openGallery(activity, REQUEST_GALLERY, REQUEST_VIDEO);
					}
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		openDefaultMenu();
	}

	private void openDefaultMenu() {
		prepare();
		toggleMenu(true);
	}

	public void initMenu() {
		menuPopup = new PopupWindow(activity);
		menuView = activity.getLayoutInflater().inflate(R.layout.choosemenuview, null);
		menuBtns = menuView.findViewById(R.id.menuBtns);

		menuPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		menuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setContentView(menuView);

		Button choose_camera = (Button) menuView.findViewById(R.id.choose_camera);
		Button choose_pick = (Button) menuView.findViewById(R.id.choose_pick);
		Button choose_canncel = (Button) menuView.findViewById(R.id.choose_canncel);

		choose_camera.setOnClickListener(this);
		choose_pick.setOnClickListener(this);
		choose_canncel.setOnClickListener(this);

		menuBtns.setOnClickListener(this);
		menuView.findViewById(R.id.rlMain).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The menu is closed 210 ms after the next screen starts, not at once.
		if (v.getId() == R.id.choose_camera) {// 拍照
			openCamera();
			dismissMenuDelayed();

		} else if (v.getId() == R.id.choose_pick) {// 选择图片
			Intent intent = new Intent();
			intent.setClass(activity, AlbumActivity.class);
			// One image only: the album is limited to 1 and, with editing allowed, asked to crop;
			// the result then arrives under "cutImagePath".
			if (singleImage) {
				intent.putExtra("imgMaxSize", 1);
				if (allowEditing) {
					intent.putExtra("crop", true);
					intent.putExtra("setOutputSixe", false);
				}
			} else {
				// Multi-select passes the current selection to the album so it can return the full
				// updated list.
				intent.putExtra("selectedBmp", (Serializable) selectedImages);
				intent.putExtra("canChooseOriginalImg", 1);
				intent.putExtra("imgMaxSize", maxCount);
			}
			activity.startActivityForResult(intent, REQUEST_PICK);

			dismissMenuDelayed();

		} else if (v.getId() == R.id.choose_canncel || v.getId() == R.id.rlMain) {// 取消按钮
			toggleMenu(false);
		}
	}

	private void toggleMenu(boolean show) {
		View relateView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		if (show) {
			if (!menuPopup.isShowing()) {
				menuPopup.showAtLocation(relateView, Gravity.BOTTOM, 0, 0);
				PopupRegistry.getInstance().register(menuPopup);
				menuBtns.startAnimation(slideInAnim);
			}
		} else {
			// The slide-out listener sets menuAnimating at start and clears it at end, so close
			// requests during the animation are ignored.
			if (menuPopup.isShowing() && !menuAnimating) {
				slideOutAnim.setAnimationListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						menuAnimating = true;
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// The dismiss is posted so it runs after the animation callback returns.
						menuBtns.post(new Runnable() {
							@Override
							public void run() {
								menuPopup.dismiss();
							}
						});
						menuAnimating = false;
					}
				});
				menuBtns.startAnimation(slideOutAnim);
			}
		}
	}

	private void openCamera() {
		// Without mounted external storage a toast is shown and no camera is launched.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtil.showToast(activity, R.string.msg_no_sdcard);
			return;
		}
		File dir = new File(AppConstants.DATA_DIR + "/topicimg/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A millisecond timestamp name, so captures made one after another get different files.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		imageFileName = format.format(new Date()) + ".jpg";
		cameraFile = new File(dir, imageFileName);
		Uri uri = Uri.fromFile(cameraFile);
		intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
		// EXTRA_OUTPUT makes the camera write to cameraFile, which is why the camera result branch
		// reads that file and never the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	private void dismissMenuDelayed() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (menuPopup != null) {
					if (menuPopup.isShowing()) {
						menuPopup.dismiss();
					}
				}
			}
		}, 210);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Set when a result added or replaced images; it triggers the mode-based send at the end.
		boolean cropSuc = false;
		if (requestCode == REQUEST_CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				if (cameraFile == null) {
					return;
				}
				// Single image with editing goes to a 1:1 crop; its result comes back under
				// REQUEST_CROP and is read from cropFile.
				if (singleImage && allowEditing) {
					cropFile = PhotoUtils.cropPhoto(activity, Uri.fromFile(cameraFile).toString(), 1, 1, REQUEST_CROP);
				} else {
					String fileName = cameraFile.getPath();
					// For a nonzero EXIF rotation the photo is decoded at half size (inSampleSize
					// 2), rotated and saved as a new file; the original camera file stays on disk.
					int rotate = readExifRotation(fileName);
					if (rotate != 0) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						Bitmap rotateBitmap = BitmapFactory.decodeFile(cameraFile.getPath(), options);
						File f = rotateAndSaveBitmap(rotate, rotateBitmap);
						ImageItem item = new ImageItem();
						item.setImagePath(f.getPath());
						rotateBitmap.recycle();
						selectedImages.add(item);
					} else {
						ImageItem item = new ImageItem();
						item.setImagePath(cameraFile.getPath());
						selectedImages.add(item);
					}
					cropSuc = true;
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
			} else {
			}
		} else if (requestCode == REQUEST_PICK) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				if (singleImage && allowEditing) { //单张,允许编辑
					String path = data.getStringExtra("cutImagePath");
					if (StringUtils.isEmpty(path)) {
						return;
					}
					if (path.startsWith("content://")) {
						String[] proj = {MediaStore.Images.Media.DATA};
						Cursor cursor = activity.getContentResolver().query(Uri.parse(path), proj, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							//根据cursor查出路径
							int column_index = cursor.getColumnIndexOrThrow(proj[0]);
							cursor.moveToFirst();
							path = cursor.getString(column_index);
						}
						if (cursor != null) {
							cursor.close();
						}
					}else if (path.startsWith("file://")){
						path = path.substring("file://".length());
					}
					ImageItem item = new ImageItem();
					item.setImagePath(path);
					selectedImages.add(item);
					cropSuc = true;
				} else {
					// Multi-select replaces the list with what the album returns, or with an empty
					// list when nothing is returned.
					selectedImages = (List<ImageItem>) data.getSerializableExtra("selectedBmp");
					if (selectedImages == null) {
						selectedImages = new ArrayList<ImageItem>();
					}
					cropSuc = true;
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
			} else {
			}
		} else if (requestCode == REQUEST_CROP) {
			if (resultCode == Activity.RESULT_OK) {
				// Both the result Intent and the crop output file are needed before the cropped
				// image is added.
				if (data == null || cropFile == null) {
					return;
				}
				ImageItem item = new ImageItem();
				item.setImagePath(cropFile.getPath());
				selectedImages.add(item);

				cropSuc = true;
			} else if (resultCode == Activity.RESULT_CANCELED) {
			} else {
			}
		}else if (requestCode == REQUEST_GALLERY) {
			if (resultCode == Activity.RESULT_OK) {
				Uri uri = data.getData();
				// In third-party mode the picked URI is sent as is; other modes hand it to the
				// helper to process.
				if (mode ==MODE_THIRD_PARTY){
					sendVideoUri(uri);
				}else{
					imageHelper.processUri(activity, uri, this);
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
			} else {
			}
		}else if (requestCode == REQUEST_VIDEO){ //拍摄视频
			if (resultCode == Activity.RESULT_OK) {
				// The video picker returns its URI as a string under "video_uri".
				String uriStr = data.getStringExtra("video_uri");
				Uri uri = Uri.parse(uriStr);

				if (mode == MODE_THIRD_PARTY) {
					sendVideoUri(uri);
				} else {
					imageHelper.processUri(activity, uri, this);
				}
			}
		}else if (requestCode == REQUEST_IMAGES) {
			// The images screen returns a string that is forwarded unchanged, and the selection is
			// cleared for the next request.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String images = data.getStringExtra("images");
				imageHelper.sendImages(images, this);
				selectedImages.clear();
			}
		}

		if (cropSuc) {
			// MODE_MULTI opens the images screen with the selection; its result returns under
			// REQUEST_IMAGES. Third-party mode sends plain paths; all other modes upload.
			if(mode == MODE_MULTI){
				imageHelper.startImagesActivity(activity, selectedImages, REQUEST_IMAGES);
			}else if (mode == MODE_THIRD_PARTY){
				List<String> paths = collectImagePaths();
				// With nothing selected no paths are sent and the selection is left as it is.
				if (paths == null || paths.isEmpty()) {
					return;
				}
				imageHelper.sendImagePaths(activity,paths,this);
				selectedImages.clear();
			}else{
				uploadImagesAsync();
			}
		}
	}

	private void sendVideoUri(Uri uri) {
		imageHelper.sendUriResult(activity,uri,this);
	}

	private List<String> collectImagePaths() {
		List<String> paths = new ArrayList<>();
		for (ImageItem item : selectedImages) {
			paths.add(item.getImagePath());
		}
		return paths;
	}

	/**
	 * Sends one JavaScript callback per image, each carrying {"files":[{name,type,data}]}; an
	 * image whose step throws is skipped. The list is read on a worker thread and cleared only in
	 * onPostExecute, after compressed temporary files are deleted.
	 */
	private void uploadImagesAsync() {
		AsyncTask<Void, String, List<String>> task = new AsyncTask<Void, String, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> tempFiles = new ArrayList<String>();
				for (ImageItem item : selectedImages) {
					JSONArray files = new JSONArray();
					JSONObject data = new JSONObject();
					try {
						String filePath = item.getImagePath();
						String fileName;
						// Originals are sent under their own file name; other images are first
						// compressed into a timestamped JPEG under topicimg/zipimg.
						if(item.isUploadOriginal()){
							fileName = new File(filePath).getName();
						}else{
							SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
							fileName = format.format(new Date()) + ".jpg";
							File tempFile = new File(AppConstants.DATA_DIR + "/topicimg/zipimg/", fileName);
							if(!tempFile.getParentFile().exists()){
								tempFile.getParentFile().mkdirs();
							}
							compressImage(filePath, tempFile.getAbsolutePath());
							filePath = tempFile.getAbsolutePath();
							fileName = tempFile.getName();
							tempFiles.add(filePath); // for cleaning up later
						}
						// The MIME type comes from the text after the last dot; an extension
						// MimeTypeMap does not know gives a null type.
						String ext = fileName.substring(fileName.lastIndexOf(".")+1);
						data.put("name", fileName);
						String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
						data.put("type", type);
						data.put("data", FileUploader.encodeFile(filePath));
						files.put(data);
						// The same variable is reused as the outer wrapper around the files array.
						data = new JSONObject();
						data.put("files", files);
						publishProgress(data.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return tempFiles;
			}

			@Override
			protected void onPreExecute() {
				client.showLoading("请稍等...");
			}

			@Override
			protected void onProgressUpdate(String... values) {
				callJs("CLIENT_CHOOSE_IMAGE_RESULT", values[0]);
			}

			@Override
			protected void onPostExecute(List<String> result) {
				for (String path : result) {
					File file = new File(path);
					if (file.exists()){
						file.delete();
					}
				}
				client.hideLoading();
				selectedImages.clear();
			}
		};
		// The thread pool executor lets this task run alongside other AsyncTasks rather than
		// waiting in the serial queue.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void compressImage(String srcPath, String dstPath) {
		BitmapFactory.Options opts = null;
		Bitmap bitmap = null;
		try {
			opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			// The first pass reads only the dimensions, which the sample size needs before the
			// full decode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcPath, opts);
			int dimension = Math.max(opts.outWidth, opts.outHeight);// 原图宽度高度比较大的值
			// Example: a 4000 px side gives 4000/850 ≈ 4.7, so the sample size is 4 (about 1000
			// px); 2000 px gives 2.35 and size 2; 1200 px gives 1.41, which is below 2, so no
			// sampling.
			float quotient = dimension / (float) TARGET_DIMENSION;
			float reso = quotient;
			if (quotient > 8) {
				reso = 16;
			} else if (quotient >= 6) {
				reso = 8;
			} else if (quotient >= 3) {
				reso = 4;
			} else if (quotient > 1.5) {
				reso = 2;
			}
			if (reso >= 2) {
				opts.inSampleSize = (int) reso;
			}

			opts.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(srcPath, opts);

			int quality;
			// Example: compressQuality 0.8 gives quality 80; a value above 1 gives 30.
			if(compressQuality != -1 && compressQuality <= 1){
				quality = (int) (compressQuality * 100);
			}else{
				quality = 30;
			}
			ImageLoader2.saveBitmap(bitmap, dstPath, Bitmap.CompressFormat.JPEG, quality);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} finally {
			if (bitmap != null) {
				bitmap.recycle();
			}
			System.gc();
		}
	}

	/**
	 * read图片旋转角度
	 * 
	 * @param filepate
	 * @return 图片的角度
	 */
	public static int readExifRotation(String filepate) {
		// Maps the EXIF orientation to 90, 180 or 270 degrees; any other tag value, a missing tag
		// or an unreadable file gives 0.
		ExifInterface exifInterface = null;
		int rotate = 0;
		try {
			exifInterface = new ExifInterface(filepate);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (exifInterface != null) {
			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotate = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotate = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotate = 270;
					break;
			}
			return rotate;
		}
		return 0;
	}

	public static File rotateAndSaveBitmap(int rotate, Bitmap rotateBitmap) {
		// Saves a rotated copy as a full-quality JPEG under topicimg with a timestamp name; if
		// writing fails the same File is still returned.
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);
		Bitmap largerBitmap = Bitmap.createBitmap(rotateBitmap, 0, 0, rotateBitmap.getWidth(), rotateBitmap.getHeight(), matrix, true);

		File dir = new File(AppConstants.DATA_DIR + "/topicimg/");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String imgName = format.format(new Date()) + ".jpg";
		File cameraFile = new File(dir, imgName);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(cameraFile);
			largerBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			return cameraFile;
		} catch (Exception e) {
			e.printStackTrace();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		}
		return cameraFile;
	}
}
