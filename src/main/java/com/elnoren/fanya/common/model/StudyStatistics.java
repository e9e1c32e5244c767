package com.elnoren.fanya.common.model;

/**
 * One row of a student's study statistics: a caption (left), a value (right), an icon, the row's
 * kind (also the title of the page it opens) and the page's address.
 */
public class StudyStatistics {

    public String left;
    public String right;
    public String image;
    public String type;
    public String url;

    public StudyStatistics(String left, String right, String image, String type, String url) {
        this.left = left;
        this.right = right;
        this.image = image;
        this.type = type;
        this.url = url;
    }
}
