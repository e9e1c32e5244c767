/*
 * Holds one outgoing attachment given by a file path, an input stream or an inline content id, and
 * formats its byte size for display; getFileSize and getAttachSize both format through
 * convertStorage.
 */
package com.elnoren.email.bean;

import com.elnoren.email.utils.FileSizeUtils;
import com.elnoren.email.utils.FileUtils;
import com.elnoren.email.utils.StringUtils;

import java.io.InputStream;
import java.io.Serializable;

/**
 * 发件中关于附件的内容
 */
public class Attachment implements Serializable{
    /**
     * Inline flag; setCid is overloaded, so a boolean argument sets this field and a String
     * argument sets cid.
     */
    private boolean isCid;
    private String filePath;
    private String fileName;
    private InputStream inputStream;
    private String cid;
    private long attachSize;
    /**
     * 获取附件路径
     */
    public String getFilePath() {
        return filePath;
    }
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
    /**
     * 获取附件名称
     */
    public String getFileName() {
        return fileName;
    }
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 获取文件大小
     */
    public String getFileSize(){
        // Stays "0", with no unit, if neither branch below applies, unlike the "0 B" that
        // convertStorage returns for zero.
        String str = "0";
        if(!StringUtils.isEmpty(filePath) && FileUtils.exists(filePath)){
            long size = FileSizeUtils.getFileSize(filePath);
            str = convertStorage(size);
        }else if(!FileUtils.exists(filePath)){
            str = convertStorage(attachSize);
        }
        return str;
    }

    /**
     * 获取附件输入流
     */
    public InputStream getInputStream() {
        return inputStream;
    }
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
    /**
     * 文件大小
     */
    public static String convertStorage(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        String formatStr;
        // Uses the largest unit the size reaches, and values above 100 MB or KB drop the decimal:
        // 1536 gives "1.5 KB", 153600 gives "150 KB", 500 gives "500 B". Output follows the
        // default locale.
        if (size >= gb) {
            formatStr = String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            formatStr = String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            formatStr = String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        } else{
            formatStr = String.format("%d B", size);
        }
        return formatStr;
    }

    public String getShowName(){
        String showName = "";
        if(fileName != null && fileName.length() > 0){
            // Longer names keep only their last eight characters, so "report_final.pdf" shows as
            // "inal.pdf"; a null or empty name gives "".
            showName = fileName.length() <= 8 ? fileName : fileName.substring(fileName.length() - 8);
        }
        return showName;
    }
    public boolean isCid() {
        return isCid;
    }

    public void setCid(boolean cid) {
        isCid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getAttachSize() {
        String str = "";
        // A zero size gives an empty string, not "0 B".
        if(attachSize != 0){
            str = convertStorage(attachSize);
        }
        return str;
    }

    public long getLongAttachSize() {
        return attachSize;
    }

    public void setAttachSize(long attachSize) {
        this.attachSize = attachSize;
    }
}
