/*
 * Holds one album folder: its id, its name, a count and its images, each filled in through a
 * setter. A new bucket holds null strings, a count of 0 and a null image list until those setters
 * are called.
 */
package com.elnoren.mobile.group;

import com.fanzhou.common.ImageItem;

import java.util.List;

/**
 * One folder of the device's album: its MediaStore bucket id and name, and its images.
 */
public class ImageBucket {

    private String bucketId;
    private String bucketName;
    /**
     * The count is stored on its own. Neither setter changes it to match imageList, so whoever
     * fills the bucket must keep the two in step.
     */
    private int count;
    private List<ImageItem> imageList;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<ImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageItem> imageList) {
        this.imageList = imageList;
    }
}
