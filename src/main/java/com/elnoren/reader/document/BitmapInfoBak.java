/*
 * Keeps one page image, either as PNG bytes or as a Bitmap depending on the static BITMAP_USE_BYTE
 * switch. It also holds the page's word info, index, type, size, header, footer and end record.
 * setBmp converts and recycles the incoming Bitmap in byte mode, and getBitmap decodes a new
 * Bitmap from those bytes each time. saveFile2Path writes an image as a PNG under external
 * storage, named from index, width and height, and records the path in mSaveDir. getBitmapFile
 * loads that file back.
 */
package com.elnoren.reader.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapInfoBak {

    /**
     * Static and read on every call, so it applies to all instances; changing it after data is
     * stored makes getBitmap and getByte read the other field.
     */
    public static boolean BITMAP_USE_BYTE = true; //默认使用bite数组存取

    private String header,footer;
    private Bitmap bmp = null;
    private byte[] datas;
    private PageWordInfo pwi = null;

    //每页结束的一个word
    private String endRecord = "";

    //保存到的文件路径
    private String mSaveDir = "";

    private int index = 0;
    /**
     * Defaults to 6, which setBitmapInfo(null) restores; recycle leaves it unchanged.
     */
    private int type = 6;

    private int width = 0;
    /**
     * Width and height are set only by setBmp, from the Bitmap before any conversion, and they
     * feed the PNG file names.
     */
    private int height = 0;

    public BitmapInfoBak() {
    }

    /**
     * A null bmp leaves width, height and both image fields unset.
     */
    public BitmapInfoBak(Bitmap bmp, PageWordInfo pwi, int index) {
        //将信息放到页面信息中
        this.pwi = pwi;
        this.index = index;
        setBmp(bmp);
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getPageType()
    {
        return type;
    }

    public void setPageType(int pageType)
    {
        this.type = pageType;
    }

    /**
     * Reads the same type field as getPageType, so setFileId and setPageType overwrite each other.
     */
    public int getFileId(){
        return type;
    }

    public void setFileId(int bookId){
        this.type = bookId;
    }


    public PageWordInfo getPageWordInfo()
    {
        return pwi;
    }

    public void setPageWordInfo(PageWordInfo pwi)
    {
        this.pwi = pwi;
    }

    public byte[] getByteArray(){

        return datas;
    }

    public void setByteArray(byte[] array)
    {
        datas = array;
    }

    /**
     * In byte mode, this returns the stored array itself; otherwise it compresses bmp to PNG on
     * each call, which needs bmp to be non-null.
     */
    public byte[] getByte() {
        byte[] byteArray = null;
        if(BITMAP_USE_BYTE){
            byteArray = datas;
        }else{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byteArray = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return byteArray;
    }


    public Bitmap getBitmap()
    {
        if(BITMAP_USE_BYTE){
            // A new RGB_565 Bitmap is decoded from the bytes on every call.
            return datas == null ? null : decodeBitmapByArray(datas, Bitmap.Config.RGB_565);
        }else{
            return bmp;
        }

    }

    public Bitmap getBitmapFile(){

        // mSaveDir stays empty until saveFile2Path runs, and from then on it holds the absolute
        // path of the last file chosen.
        if(TextUtils.isEmpty(mSaveDir)){
            return null;
        }else{
            return loadFile(mSaveDir);
        }

    }
    /**
     * Only references are copied, so both objects share the same Bitmap and byte array; header,
     * footer, width, height, endRecord and mSaveDir are not copied.
     */
    public void setBitmapInfo(BitmapInfoBak obj)
    {
        // A null source resets the fields, including datas.
        if(obj == null)
        {
            bmp = null;
            datas = null;
            pwi = null;
            index = 0;
            type = 6;
        }
        else
        {
            bmp = obj.bmp;
            pwi = obj.pwi;
            index = obj.index;
            type = obj.type;

            datas = obj.datas;
        }
    }

    public void setBmp(Bitmap bitmap){
        if(bitmap != null){
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            // In byte mode, the caller's Bitmap is recycled after compression and bmp is not set.
            if(BITMAP_USE_BYTE){
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bitmap.recycle();
                datas = baos.toByteArray();
                try {
                    baos.close();
                } catch (IOException e) {
                    Log.e("BitmapInfo", "OutputStream close error:" + e.toString());
                }
            }else{
                bmp = bitmap;
            }
        }
    }

    /**
     * Releases the image and word info and resets index to 0; type, size, header, footer and
     * mSaveDir are kept, so a later saveBitmap(Bitmap) names the file 0_width_height.
     */
    public void recycle()
    {
        datas = null;
        if(bmp != null && !bmp.isRecycled())
        {
            bmp.recycle();
            bmp = null;
        }

        if(pwi != null)
        {
            pwi = null;
        }

        index = 0;

        System.gc();
    }
    public String startRecord(){
        return pwi == null ? "" : pwi.getFirstWordRecord();
    }

    public String endRecord()
    {
        return endRecord;
    }

    public void setEndRecord(String endRecord)
    {
        this.endRecord = endRecord;
    }

    public int getWidth(){
        return this.width;
    }

    public int getHeight(){
        return this.height;
    }

    /**
     * 返回页眉
     * @return String
     */
    public String getHeader() {
        return header;
    }
    /**
     * 设置页眉
     * @param header String
     */
    public void setHeader(String header) {
        this.header = header;
    }

    /**
     * 返回页脚
     * @return
     */
    public String getFooter() {
        return footer;
    }
    /**
     * 设置页脚
     * @param footer
     */
    public void setFooter(String footer) {
        this.footer = footer;
    }


    public String getSaveDirectory(){
        return this.mSaveDir;
    }

    //=============================================
    //
    // 将这一页保存为一张图片到SD卡
    //=============================================
    public void saveBitmap(){
        // Overwrites an existing file of the same name, whereas saveBitmap(Bitmap) adds a number
        // to the name instead.
        saveBitmap(true);
    }

    public void saveBitmap(boolean overWrite){
        // For index 3 and a page 720 wide and 1280 high, the name is 3_720_1280, written as
        // ssreader/000/3_720_1280.png under external storage; in byte mode, getBitmap decodes a
        // new Bitmap for this.
        saveFile2Path(getBitmap(), index + "_" + width + "_" + height, overWrite);
    }

    public void saveBitmap(Bitmap mbmp){
        saveBitmap(mbmp, false);
    }
    public void saveBitmap(Bitmap mbmp, boolean overWrite){
        saveFile2Path(mbmp, index + "_" + width + "_" + height, overWrite);
    }
    /**
     * 删除路径下的文件
     * @param path
     */
    public boolean deleteFile(String path){
        // Returns true when the path is missing or is not a regular file, and false only when
        // deleting an existing file fails.
        File file = new File(path);
        if (file.exists()) {
            if(file.isFile()){
                return file.delete();
            }
        }

        return true;
    }
    /**
     * 加载路径下的文件
     * @param path
     * @return
     */
    private Bitmap loadFile(String path){

        // Returns null when the path is missing, is not a regular file, or cannot be decoded.
        Bitmap bitmap = null;

        File file = new File(path);
        if (file.exists()) {
            if(file.isFile()){
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(path);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // If opening fails the stream is null and decodeStream is passed null.
                bitmap = BitmapFactory.decodeStream(fileInputStream);
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return bitmap;
    }

    /**
     * 保存Bitmap到指定的路径文件
     * @param bmp
     * @param fileName
     * @throws IOException
     */
    private void saveBitmap(Bitmap bmp, String fileName) throws IOException {
        File file = new File(fileName);
        // The target normally does not exist at this point, because saveFile2Path has either
        // deleted it or picked an unused name.
        file.createNewFile();
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // compress runs only when the stream was opened.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);

        if (fileOutputStream != null) {
            try {
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                // A second failure while closing here propagates as an IOException to
                // saveFile2Path, which prints it.
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * 将Bitmap保存到File中
     * @param bmp
     * @param fileName
     * @param overWrite
     */
    public void saveFile2Path(Bitmap bmp, String fileName, boolean overWrite){
        // Nothing to write, e.g. saveBitmap() after recycle() in byte mode.
        if(bmp == null){
            return;
        }
        File pathStorage = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "ssreader/000/");
        // The folder is created together with its parents when it is missing.
        if(!pathStorage.exists() || !pathStorage.isDirectory()){
            pathStorage.mkdirs();
        }

        File file = new File(String.format("%s/%s.png", pathStorage.toString(), fileName));
        if(overWrite){
            if(file.exists() && file.isFile()){
                file.delete();
            }
        }else{
            // If 3_720_1280.png exists, 3_720_1280(1).png is tried, then (2) and so on, until a
            // free name is found.
            int i = 0;
            while(file.exists()){
                i++;
                String nfName = fileName + "(" + i + ")";
                file = new File(String.format("%s/%s.png", pathStorage.toString(), nfName));
            }
        }

        // Set before writing, so mSaveDir holds the path even when the write fails.
        mSaveDir = file.getAbsolutePath();
        try {
            saveBitmap(bmp, mSaveDir);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    //=============================================
    //
    // 实现Bitmap和Byte[]之间的转换
    //=============================================
    private Bitmap decodeBitmapByArray(byte[] imageData, Bitmap.Config outputConfig) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        int offset = 0;
        int length = imageData.length;
        opts.inJustDecodeBounds = false;
        opts.inDither = false;
        opts.inPurgeable = true;

        // A null config decodes as ARGB_8888; getBitmap always passes RGB_565.
        if (outputConfig == null) {
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } else {
            opts.inPreferredConfig = outputConfig;
        }
        return BitmapFactory.decodeByteArray(imageData, offset, length, opts);
    }


}
