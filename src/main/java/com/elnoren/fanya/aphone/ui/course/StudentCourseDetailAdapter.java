/*
 * A RecyclerView adapter for a student's course detail list. Row 0 is a header about the course.
 * Each later row shows one StudyStatistics entry, so list index i appears at adapter position i +
 * 1. Header parts and record rows share one click listener. It forwards each view's Integer tag to
 * the DetailClickListener. Records report their adapter position, and header parts report
 * TAG_INTRODUCE or TAG_CATALOG.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.StudyStatistics;
import com.elnoren.mobile.R;
import com.fanzhou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StudentCourseDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The constructor replaces this empty list with the caller's list, so the caller owns the data
     * that getItemCount and binding read.
     */
    private List<StudyStatistics> statistics = new ArrayList<>();
    private Clazz clazz;
    /**
     * This stays null until setOnItemClickListener is called. Clicks before then are ignored.
     */
    private DetailClickListener itemClickListener;

    public StudentCourseDetailAdapter(Context context, List<StudyStatistics> statistics, Clazz clazz) {
        this.context = context;
        this.statistics = statistics;
        this.clazz = clazz;
    }

    /**
     * Record tags start at 1 because position 0 is the header, so the header tags 0 and -1 never
     * clash with a record position.
     */
    public static final int TAG_INTRODUCE = 0;// 课程简介
    public static final int TAG_CATALOG = -1;// 内容目录

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every clickable view gets an Integer tag in onBindViewHolder before this listener is
            // attached, so the unboxing cast holds.
            int tag = (Integer) view.getTag();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(tag);
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // View types are enum ordinals from getItemViewType: 0 inflates the header layout, and any
        // other value inflates the record layout.
        if (viewType == ViewType.ITEM_CHAT_INTRODUCE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_student_course_study_introduce, parent, false);
            viewHolder = new IntroduceHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_student_course_study_record, parent, false);
            viewHolder = new RecordHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof RecordHolder) {
            RecordHolder recordHolder = (RecordHolder) holder;
            // position 0 is the introduce header
            StudyStatistics stats = statistics.get(position-1);
            recordHolder.ratioText.setText(stats.left);
            recordHolder.percentText.setText(stats.right);
            recordHolder.categoryText.setText(stats.type);
            Glide.with(context).load(stats.image).into(recordHolder.categoryIcon);
            // Position 1 is the first record and has nothing above it, so its upper line is
            // hidden. Later rows show the upper line and divider again, which also resets recycled
            // holders.
            if (position == 1) {
                recordHolder.upLine.setVisibility(View.GONE);
            } else if (position > 1) {
                recordHolder.upLine.setVisibility(View.VISIBLE);
                recordHolder.upDivider.setVisibility(View.VISIBLE);
            }

            // The last record hides its bottom line and divider. Other rows show them again,
            // because recycled holders may have hidden them.
            if (position == statistics.size()) {
                recordHolder.bottomLine.setVisibility(View.GONE);
                recordHolder.bottomDivider.setVisibility(View.GONE);
            } else {
                recordHolder.bottomLine.setVisibility(View.VISIBLE);
                recordHolder.bottomDivider.setVisibility(View.VISIBLE);
            }
            // The tag is the adapter position, not the list index. For example, the third
            // statistic reports 3 and sits at statistics.get(2).
            recordHolder.recordLayout.setTag(position);
            recordHolder.recordLayout.setOnClickListener(clickListener);
        } else if (holder instanceof IntroduceHolder) {
            IntroduceHolder introduceHolder = (IntroduceHolder) holder;
            // With no Clazz, the header keeps its views as they were inflated or last bound.
            if (clazz != null) {
                // When defaultShowCatalog is 1, the intro text is hidden and a separate row is
                // shown that reports TAG_INTRODUCE when clicked.
                if (clazz.course.defaultShowCatalog == 1) {
                    introduceHolder.lessonText.setVisibility(View.GONE);
                    introduceHolder.introduceText.setVisibility(View.GONE);
                    introduceHolder.chatLayout.setTag(TAG_CATALOG);
                    introduceHolder.chatLayout.setOnClickListener(clickListener);

                    introduceHolder.infoDivider.setVisibility(View.VISIBLE);
                    introduceHolder.lessonInfoLayout.setVisibility(View.VISIBLE);
                    introduceHolder.lessonInfoLayout.setTag(TAG_INTRODUCE);
                    introduceHolder.lessonInfoLayout.setOnClickListener(clickListener);
                } else if (clazz.course.defaultShowCatalog == 0) {
                    introduceHolder.infoDivider.setVisibility(View.GONE);
                    introduceHolder.lessonInfoLayout.setVisibility(View.GONE);

                    introduceHolder.chatLayout.setTag(TAG_CATALOG);
                    introduceHolder.chatLayout.setOnClickListener(clickListener);

                    // Empty or null info content hides both text views, so the header never shows
                    // a blank intro label.
                    if(!StringUtils.isEmpty(clazz.course.infocontent)){
                        introduceHolder.lessonText.setVisibility(View.VISIBLE);
                        introduceHolder.introduceText.setVisibility(View.VISIBLE);
                        introduceHolder.introduceText.setText(clazz.course.infocontent.trim());
                    } else {
                        introduceHolder.lessonText.setVisibility(View.GONE);
                        introduceHolder.introduceText.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot is added for the header. An empty list still gives a count of 1, which is
        // the header alone.
        return statistics.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. Every other position maps to a record.
        if (position == 0) {
            return ViewType.ITEM_CHAT_INTRODUCE.ordinal();
        } else {
            return ViewType.ITEM_STUDY_RECORD.ordinal();
        }
    }

    /**
     * Holds the views of one study-record row. The lines and dividers are toggled per position to
     * draw the rows as a joined chain.
     */
    private class RecordHolder extends RecyclerView.ViewHolder {

        private TextView categoryText, ratioText, percentText;
        private ImageView bottomLine, upLine, categoryIcon;
        private View bottomDivider, upDivider;
        private RelativeLayout recordLayout;

        private RecordHolder(View itemView) {
            super(itemView);
            categoryText = (TextView) itemView.findViewById(R.id.categoryTv);
            ratioText = (TextView) itemView.findViewById(R.id.ratioTv);
            percentText = (TextView) itemView.findViewById(R.id.percentTv);
            bottomLine = (ImageView) itemView.findViewById(R.id.iv_bottomLine);
            upLine = (ImageView) itemView.findViewById(R.id.iv_upLine);
            categoryIcon = (ImageView) itemView.findViewById(R.id.categoryIcon);
            bottomDivider = itemView.findViewById(R.id.divider_bottom);
            upDivider = itemView.findViewById(R.id.divider_up);
            recordLayout = (RelativeLayout) itemView.findViewById(R.id.recordLayout);
        }
    }

    /**
     * Holds the header views. chatLayout always reports TAG_CATALOG, and lessonInfoLayout reports
     * TAG_INTRODUCE.
     */
    private class IntroduceHolder extends RecyclerView.ViewHolder {

        private TextView introduceText, lessonText;
        private RelativeLayout chatLayout;
        private RelativeLayout lessonInfoLayout;
        private View infoDivider;

        private IntroduceHolder(View itemView) {
            super(itemView);
            introduceText = (TextView) itemView.findViewById(R.id.lessonIntroduceTv);
            chatLayout = (RelativeLayout) itemView.findViewById(R.id.chatLayout);
            lessonText = (TextView) itemView.findViewById(R.id.lessonTv);
            infoDivider = itemView.findViewById(R.id.course_info_divider);
            lessonInfoLayout = (RelativeLayout) itemView.findViewById(R.id.lessonInfoLayout);
        }
    }

    public void setOnItemClickListener(DetailClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Only the ordinals are used, as RecyclerView view types, so reordering these constants
     * changes which layout each type inflates.
     */
    public enum ViewType {
        ITEM_CHAT_INTRODUCE,// 本课简介
        ITEM_STUDY_RECORD, // 学习记录
    }

    /**
     * The int received is the clicked view's tag: an adapter position of 1 or more, or one of the
     * two header tags.
     */
    public interface DetailClickListener {
        void onItemClick(int position);
    }
}
