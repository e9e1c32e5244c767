/*
 * Holds one page annotation: where it sits on the page, its type and color, its text and note
 * image size, the XML elements it belongs to, and the rectangles that cover the marked text.
 * compareTo orders annotations by startY. sortBoxes puts boxes into reading order in place, and
 * dealBoxesSpace calls sortBoxes and then returns padded copies. All fields are public and are set
 * by callers.
 */
package com.elnoren.reader.document;

import android.graphics.RectF;

import java.util.Arrays;
import java.util.Comparator;

import org.w3c.dom.Element;

/**
 * 批注信息
 */
public class HighLightInfo implements Comparable<HighLightInfo>{

    /**
     * 书页类型
     */
	public int pageType;

	/**
	 * 书页号
	 */
	public int pageNo;

	/**
	 * 批注类型
	 */
	public int noteType;
	
	/**
	 * 书页x坐标起点位置
	 */
	public float startX;

	/**
	 * 书页y坐标起点位置
	 */
	public float startY;

	/**
	 * 书页x坐标终点位置
	 */
	public float endX;

	/**
	 * 书页y坐标终点位置
	 */
	public float endY;

	/**
	 * 批注的颜色
	 */
	public int color;

	/**
	 * 画笔批注时读取的批注内容
	 */
	public String noteText;
	
	/**
	 * 画笔批注的批注图片的宽度
	 */
	public int imgWidth;

	/**
	 * 画笔批注的批注图片的高度
	 */
	public int imgHeight;


	/**
	 * 批注自节点
	 */
	public Element mXmlSelf;

	/**
	 * 批注父节点
	 */
	public Element mXmlParent;

    /**
     * 批注框的矩形集合
     */
	public RectF[] boxes;
	/**
	 * 伪矩形
	 */
	public RectF noteTagRect;


	/**
	 * 文本摘要
	 */
	public String tipText;

    /**
     * 批注的时间
     */
    public long dateTime;


    /**
     * Annotations with the same startY compare as equal, whatever their other fields hold.
     */
    @Override
    public int compareTo(HighLightInfo another) {
        // Orders by startY without truncation, so startY 10.4 comes before 10.9.
        return Float.compare(this.startY, another.startY);
    }

    /**
     * 对boxes的数组进行排序，先按行从上到下，同一行内按从左到右
     */
    public void sortBoxes() {

        // A null array is left as it is; every element must be non-null.
        if(boxes != null){
            Comparator<RectF> comparator = new Comparator<RectF>() {

                @Override
                public int compare(RectF lhs, RectF rhs) {
                    // Boxes are first ordered top to bottom by their top edge.
                    return Float.compare(lhs.top, rhs.top);
                }

            };

            // Sorts the array in place, so anyone holding boxes sees the new order.
            Arrays.sort(boxes, comparator);

            Comparator<RectF> leftComparator = new Comparator<RectF>() {

                @Override
                public int compare(RectF lhs, RectF rhs) {
                    // Within a line the order is by left edge.
                    return Float.compare(lhs.left, rhs.left);
                }

            };

            // Boxes that overlap the current line vertically count as the same line.
            int lineStart = 0;
            // Negative infinity makes the first box always start a line.
            float lineBottom = Float.NEGATIVE_INFINITY;
            // Running up to boxes.length lets the last line be sorted too. Example with top,
            // bottom and left values A(0,20,50), B(5,25,10), C(30,50,0): B's top of 5 lies within
            // A's bottom of 20, so B joins the line and extends it to 25; C's top of 30 starts a
            // new line. The result is B, A, C.
            for (int i = 0; i <= boxes.length; i++) {
                // A box whose top equals the line bottom still joins that line.
                if (i == boxes.length || lineBottom < boxes[i].top) {
                    Arrays.sort(boxes, lineStart, i, leftComparator);
                    lineStart = i;
                    if (i < boxes.length) {
                        lineBottom = boxes[i].bottom;
                    }
                } else {
                    lineBottom = Math.max(lineBottom, boxes[i].bottom);
                }
            }
        }

    }

    /**
     *
     * 将排序后的boxes复制一份并向四周扩大
     *
     * @param val 扩大的距离，小于1时按10处理
     * @return 变化后的矩形框数组
     */
    public RectF[] dealBoxesSpace(int val){

        sortBoxes();

        // With null or empty boxes, the same reference is returned rather than a copy.
        RectF[] newBoxes = boxes;

        if(boxes != null && boxes.length >= 1){
            // Any val below 1, such as 0 or a negative number, becomes 10.
            if(val < 1){
                val = 10;
            }
            newBoxes = new RectF[boxes.length];
            for (int i = 0; i < boxes.length; i++) {
                // Copies leave boxes unchanged. With val 5, left 10, top 20, right 100, bottom 40
                // becomes 5, 15, 105, 45.
                newBoxes[i] = new RectF(boxes[i]);
                newBoxes[i].top -= val;
                newBoxes[i].left -= val;
                newBoxes[i].right += val;
                newBoxes[i].bottom += val;
            }
        }

        return newBoxes;

    }

    @Override
	public String toString() {
		return "HighLightInfo [pageType=" + pageType + ", pageNo=" + pageNo
				+ ", noteType=" + noteType + ", startX=" + startX
				+ ", startY=" + startY + ", endX=" + endX + ", endY=" + endY
				+ ", color=" + color + ", noteText=" + noteText + ", imgWidth="
				+ imgWidth + ", imgHeight=" + imgHeight + ", mXmlSelf="
				+ mXmlSelf + ", mXmlParent=" + mXmlParent + ", boxes="
						+ Arrays.toString(boxes) + ", noteTagRect=" + noteTagRect +", tipText="+tipText+"]";
	}


}
