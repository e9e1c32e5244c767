/*
 * Holds one page image in one of two forms, a Bitmap or its encoded bytes, with dataType recording
 * which form is current. setBitmap selects the Bitmap form, while setBitmapData and
 * saveAsBitmapData select the byte form and recycle the held Bitmap. In byte form, getBitmap
 * decodes a new RGB_565 Bitmap from the bytes on every call and keeps it in mBitmap. In Bitmap
 * form, getBitmapData first converts the image to PNG bytes. maxSize is a public field read by
 * BitmapInfo.getMaxSize.
 */
package com.elnoren.reader.document;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class BitmapData {
	public static final String TAG = "BitmapData";

	private static final int DATA_TYPE_BITMAP = 0;// 图像存放格式为Bitmap
	private static final int DATA_TYPE_BYTES = 1;// 图像存放格式为byte[]
	/**
	 * Starts in byte form with no bytes, so a new instance reports isEmpty as true.
	 */
	private int dataType = DATA_TYPE_BYTES;// 存放方式
	private Bitmap mBitmap;// 临时保存图像
	private byte[] mBitmapData;// 图像数据

	public BitmapFactory.Options mBitmapOptions;// 获取图像宽高参数实例

	/**
	 * Starts at -1,-1, and nothing in this class changes it.
	 */
	public PointF maxSize = new PointF(-1, -1);// 页数图最大宽高

	/**
	 * 清理数据
	 */
	public void clearData() {
		// dataType is left as it is, so isEmpty returns true afterwards in either form.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		mBitmapData = null;
	}

	/**
	 * 获取图像
	 * 
	 * @return 图像
	 */
	public Bitmap getBitmap() {
		if (dataType == DATA_TYPE_BITMAP) {
			return mBitmap;
		} else {
			// With no bytes, this falls back to an unrecycled mBitmap, such as one decoded
			// earlier; otherwise every call decodes again and replaces mBitmap with the new
			// result.
			return mBitmapData == null ? (mBitmap != null
					&& !mBitmap.isRecycled() ? mBitmap : null)
					: decodeBitmapByArray(mBitmapData);
		}
	}

	/**
	 * 设置图像
	 * 
	 * @param bitmap
	 *            要设置的图像
	 */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		dataType = DATA_TYPE_BITMAP;
		mBitmapData = null;
	}

	/**
	 * 获取byte数据
	 * 
	 * @return byte[]数据
	 */
	public byte[] getBitmapData() {
		if (dataType == DATA_TYPE_BYTES) {
			return mBitmapData;
		} else {
			// Converting here recycles mBitmap inside bitmapToData, so the bytes become the
			// stored form and a later getBitmap decodes them.
			saveAsBitmapData();
			return mBitmapData;
		}

	}

	/**
	 * 设置数据
	 * 
	 * @param bitmapData
	 *            数据
	 */
	public void setBitmapData(byte[] bitmapData) {
		mBitmapData = bitmapData;
		dataType = DATA_TYPE_BYTES;
		// Any held Bitmap is recycled, so a caller must not keep drawing a Bitmap it got from
		// getBitmap before this call.
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * 只读取图像的宽高信息，不解码像素
	 * 
	 * @param mBitmapData
	 *            图像数据
	 * @return 含宽高信息的参数，数据为空时返回null
	 */
	private BitmapFactory.Options getBitmapOptions(byte[] mBitmapData) {
		if (mBitmapData == null) {
			return null;
		}
		BitmapFactory.Options mOptions;
		final int length = mBitmapData.length;
		mOptions = new BitmapFactory.Options();
		// This is a bounds-only decode: decodeByteArray allocates no pixels and only fills
		// outWidth and outHeight of the options returned.
		mOptions.inJustDecodeBounds = true;
		mOptions.inDither = false;
		mOptions.inPurgeable = true;
		if (Build.VERSION.SDK_INT >= 11) {
			mOptions.inMutable = true;
		}
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeByteArray(mBitmapData, 0, length, mOptions);
		return mOptions;
	}

	/**
	 * 将byte数据解码为图像
	 * 
	 * @return 解码后的图像
	 */
	private Bitmap decodeBitmapByArray(byte[] mBitmapData) {
		final BitmapFactory.Options mOptions = new BitmapFactory.Options();
		final int length = mBitmapData.length;
		mOptions.inJustDecodeBounds = false;
		mOptions.inDither = false;
		mOptions.inPurgeable = true;
		if (Build.VERSION.SDK_INT >= 11) {
			mOptions.inMutable = true;
		}
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		mOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		System.gc();
		// The result is kept in mBitmap so that clearData or setBitmapData can recycle it later.
		mBitmap = BitmapFactory.decodeByteArray(mBitmapData, 0, length,
				mOptions);

		System.gc();
		return mBitmap;
	}

	/**
	 * 将图像的流保存到数据
	 * 
	 * @param bitmap
	 *            要转换的图像
	 */
	private byte[] bitmapToData(Bitmap bitmap) {
		byte[] bitmapData;
		if (bitmap == null) {
			bitmapData = null;
		} else {
			final OutputStream outputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect; the input Bitmap is recycled
			// right after, leaving only the bytes usable.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			bitmap.recycle();
			bitmapData = ((ByteArrayOutputStream) outputStream).toByteArray();

			try {
				outputStream.close();
			} catch (IOException e) {
				Log.e(TAG, "bitmapToData-OutputStream close error:"
						+ e.toString());
			}
		}
		return bitmapData;
	}

	/**
	 * 判断数据是否为空
	 * 
	 * @return 数据是否为空
	 */
	public boolean isEmpty() {
		// Only the field of the current form is checked; in byte form, a leftover decoded Bitmap
		// does not count.
		if (dataType == DATA_TYPE_BYTES) {
			return mBitmapData == null;
		} else {
			return mBitmap == null;
		}
	}

	/**
	 * 保存为byte数据
	 */
	public void saveAsBitmapData() {
		// A null Bitmap in Bitmap form leaves the form unchanged, so getBitmapData then returns
		// null.
		if (dataType == DATA_TYPE_BITMAP && mBitmap != null) {
			setBitmapData(bitmapToData(mBitmap));
		}
	}

	/**
	 * 是否保存为byte数据
	 * 
	 * @return 是否保存为byte数据
	 */
	public boolean isStoreBytes() {
		return dataType == DATA_TYPE_BYTES;
	}

	@Override
	public String toString() {
		// A null byte array is shown as length 0.
		return "BitmapData [dataType=" + dataType + ", mBitmapDataLength="
				+ (mBitmapData == null ? "0" : mBitmapData.length)
				+ ", maxSize=" + maxSize.x + "," + maxSize.y + "]";
	}

}
