/*
 * Shows a course's management screen as a RecyclerView list of CourseManageItem rows, each drawn
 * with one of several row layouts chosen by the item's integer type code. getItemViewType maps the
 * code to an ItemType ordinal, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder dispatches on the same code to a bind method that fills the holder. Course data
 * comes from the shared course field set by setCourse. Taps on the add-teacher or add-assistant
 * text and changes to the serial-number switch go out through the OnItemActionListener set by
 * setListener. setCourse must be called before any row with code 17925 or 17926 is laid out,
 * because those paths read course fields without a null check.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.elnoren.mobile.login.LoginManager;
import com.elnoren.mobile.user.UserInfo;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.widget.CircleImageView;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

class CourseManageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, held by reference; positions and item count come straight from it, so any
     * change to it needs a matching RecyclerView notify call before the next layout.
     */
    private List<CourseManageItem> items;
    private Context context;
    private UserInfo user;

    public CourseManageAdapter(List<CourseManageItem> items, Context context) {
        this.items = items;
        this.context = context;
        user = LoginManager.getInstance(context).getUserInfo();
    }

    /**
     * Maps each item code to an ItemType ordinal: 17920 to COURSE_DETAIL, 17921 to
     * COURSE_INTRODUCTION, 17922 to COURSE_TEAM_TEACHER, 17923 to COURSE_TEAM_ASSISTANT, 17926 to
     * COURSE_SERIAL_NUMBER, and any other code to COURSE_DELETE. Code 17925 is split by comparing
     * the course's createrid with the teacher's person id. For example, with createrid "42" and
     * person id "42" the row is COURSE_CREATOR. Any other id gives COURSE_TEACHER.
     */
    @Override
    public int getItemViewType(int position) {
        CourseManageItem item = items.get(position);
        return item.getType() == 17920 ? ItemType.ITEM_TYPE_COURSE_DETAIL.ordinal() :
                item.getType() == 17921 ? ItemType.ITEM_TYPE_COURSE_INTRODUCTION.ordinal() :
                        item.getType() == 17922 ? ItemType.ITEM_TYPE_COURSE_TEAM_TEACHER.ordinal() :
                                item.getType() == 17923 ? ItemType.ITEM_TYPE_COURSE_TEAM_ASSISTANT.ordinal() :
                                        item.getType() == 17925 ?
                                                (StringUtils.isEqual(course.createrid, item.getCourseTeacher().getPersonId()) ?
                                                        ItemType.ITEM_TYPE_COURSE_CREATOR.ordinal() : ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal()) :
                                                item.getType() == 17926 ? ItemType.ITEM_TYPE_COURSE_SERIAL_NUMBER.ordinal() : ItemType.ITEM_TYPE_COURSE_DELETE.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Both team view types share the course_teacher_team layout and TeamHolder, and both
        // teacher view types share course_teacher and TeacherHolder. Any view type not matched
        // above, including COURSE_DELETE, falls through to the course_delete layout.
        if (viewType == ItemType.ITEM_TYPE_COURSE_DETAIL.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_detail, parent, false);
            holder = new DetailHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_INTRODUCTION.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_introduction, parent, false);
            holder = new IntroductionHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_TEAM_TEACHER.ordinal() || viewType == ItemType.ITEM_TYPE_COURSE_TEAM_ASSISTANT.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_teacher_team, parent, false);
            holder = new TeamHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_TEACHER.ordinal() || viewType == ItemType.ITEM_TYPE_COURSE_CREATOR.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_teacher, parent, false);
            holder = new TeacherHolder(view);
        } else if (viewType == ItemType.ITEM_TYPE_COURSE_SERIAL_NUMBER.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.course_serial_number, parent, false);
            holder = new SerialNumberHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.course_delete, parent, false);
            holder = new DeleteHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the raw item code rather than on the view type. Each cast therefore relies
        // on getItemViewType having mapped the same code to the holder created for it. A code
        // outside these six gets the delete row and no binding here.
        CourseManageItem item = items.get(position);
        if (item.getType() == 17920) {
            bindDetail(item, (DetailHolder) holder);
        } else if (item.getType() == 17921) {
            bindIntroduction(item, (IntroductionHolder) holder);
        } else if (item.getType() == 17922) {
            bindAddTeacher(item, (TeamHolder) holder);
        } else if (item.getType() == 17923) {
            bindAddAssistant(item, (TeamHolder) holder);
        } else if (item.getType() == 17925) {
            bindTeacher(item, (TeacherHolder) holder);
        } else if (item.getType() == 17926) {
            bindSerialNumber(item, (SerialNumberHolder) holder);
        }
    }

    /**
     * An empty bulletformat or "Number" checks the switch, and "Dot" unchecks it; any other value
     * leaves the switch as the holder last had it. Each later toggle passes the new checked state
     * to the listener, if one is set when the toggle happens.
     */
    private void bindSerialNumber(CourseManageItem item, SerialNumberHolder holder) {
        if(StringUtils.isEmpty(course.bulletformat) || StringUtils.isEqual("Number", course.bulletformat)){
            holder.switchButton.setChecked(true);
        }else if(StringUtils.isEqual("Dot", course.bulletformat)){
            holder.switchButton.setChecked(false);
        }
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(listener != null){
                    listener.onSwitchChanged(isChecked);
                }
            }
        });
    }

    /**
     * Creator and plain teacher rows both bind here. A role of 3 gets the assistant label, and
     * every other role value gets the teacher label.
     */
    private void bindTeacher(CourseManageItem item, final TeacherHolder holder) {
        holder.nameView.setText(item.getCourseTeacher().getPersonName());
        if(item.getCourseTeacher().getRole() == 3){
            holder.roleView.setText(context.getString(R.string.assistant));
        }else{
            holder.roleView.setText(context.getString(R.string.teacher));
        }
    }

    /**
     * Fills the shared team layout with the assistant texts and shows the divider. A tap on the
     * add text hands this row's item to onItemClick.
     */
    private void bindAddAssistant(final CourseManageItem item, final TeamHolder holder) {
        holder.addTeacherView.setText(context.getString(R.string.course_add_assistant));
        holder.teamView.setText(context.getString(R.string.course_assistant_team));
        if(item.isEmpty()){
            holder.dividerView.setVisibility(View.VISIBLE);
        }else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        holder.addTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Uses the same team layout as the assistant row but with the teacher texts, and hides the
     * divider with GONE so it takes no space. The listener field is read at tap time, so a
     * listener set after binding still receives the click.
     */
    private void bindAddTeacher(final CourseManageItem item, final TeamHolder holder) {
        holder.addTeacherView.setText(context.getString(R.string.course_add_teacher));
        holder.teamView.setText(context.getString(R.string.course_teacher_team));
        holder.dividerView.setVisibility(View.GONE);
        holder.addTeacherView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(item);
                }
            }
        });
    }

    /**
     * An empty item shows only the empty hint; otherwise the heading and content views show. The
     * content text is set from course.infocontent whenever a course is set, even while hidden. It
     * is left unchanged when course is null.
     */
    private void bindIntroduction(CourseManageItem item, IntroductionHolder holder) {
        if(item.isEmpty()){
            holder.emptyView.setVisibility(View.VISIBLE);
            holder.contentView.setVisibility(View.GONE);
            holder.nonEmptyView.setVisibility(View.GONE);
        }else{
            holder.nonEmptyView.setVisibility(View.VISIBLE);
            holder.emptyView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
        }
        if(course != null){
            holder.contentView.setText(course.infocontent);
        }
    }

    /**
     * Loads the course logo through a URL resized to 100 by 100, passing ic_default_image as the
     * default drawable. Without a course, the holder keeps whatever it showed before.
     */
    private void bindDetail(CourseManageItem item, DetailHolder holder) {
        if(course != null){
            holder.nameView.setText(course.name);
            String url = ImageLoader2.getResizedImageUrl(course.imageurl, 100, 100, 1);
            ImageLoader2.loadImage(context, url, holder.logoView, R.drawable.ic_default_image);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only the ordinals are used, as RecyclerView view types; getItemViewType and
     * onCreateViewHolder both compare against this enum, so the two stay in step if the order
     * changes.
     */
    enum ItemType {
        ITEM_TYPE_COURSE_DETAIL,
        ITEM_TYPE_COURSE_INTRODUCTION,
        ITEM_TYPE_COURSE_TEAM_TEACHER,
        ITEM_TYPE_COURSE_TEAM_ASSISTANT,
        ITEM_TYPE_COURSE_TEACHER,
        ITEM_TYPE_COURSE_CREATOR,
        ITEM_TYPE_COURSE_DELETE,
        ITEM_TYPE_COURSE_SERIAL_NUMBER
    }

    /**
     * Reads straight from the backing list, so an out-of-range index throws just as List.get does.
     */
    public CourseManageItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Holds the logo and name views of the course_detail layout for bindDetail.
     */
    private class DetailHolder extends RecyclerView.ViewHolder {
        View root;
        CircleImageView logoView;
        private TextView nameView;

        public DetailHolder(View v) {
            super(v);
            this.root = v;
            logoView = (CircleImageView) v.findViewById(R.id.logo);
            nameView = (TextView) v.findViewById(R.id.tv_name);
        }
    }

    /**
     * The three views that bindIntroduction toggles between the empty and non-empty states.
     */
    private class IntroductionHolder extends RecyclerView.ViewHolder {
        View root;
        TextView emptyView;
        TextView nonEmptyView;
        TextView contentView;

        public IntroductionHolder(View v) {
            super(v);
            this.root = v;
            emptyView = (TextView) v.findViewById(R.id.tv_introduction_empty);
            nonEmptyView = (TextView) v.findViewById(R.id.tv_introduction_no_empty);
            contentView = (TextView) v.findViewById(R.id.tv_introduction_content);
        }
    }

    /**
     * Serves both the teacher-team and the assistant-team rows; only the texts and the divider
     * visibility differ per bind.
     */
    private class TeamHolder extends RecyclerView.ViewHolder {
        View root;
        TextView addTeacherView;
        TextView teamView;
        View dividerView;

        public TeamHolder(View v) {
            super(v);
            this.root = v;
            addTeacherView = (TextView) v.findViewById(R.id.tv_add_teacher);
            teamView = (TextView) v.findViewById(R.id.tv_teacher_team);
            dividerView = v.findViewById(R.id.divider_view1);
        }
    }

    private class DeleteHolder extends RecyclerView.ViewHolder {
        View root;
        TextView deleteView;

        public DeleteHolder(View v) {
            super(v);
            this.root = v;
            deleteView = (TextView) v.findViewById(R.id.tv_delete);
        }
    }

    /**
     * Serves both creator and plain teacher rows, showing the person's name and a role label.
     */
    private class TeacherHolder extends RecyclerView.ViewHolder {
        View root;
        TextView nameView;
        TextView roleView;

        public TeacherHolder(View v) {
            super(v);
            this.root = v;
            nameView = (TextView) v.findViewById(R.id.tv_name);
            roleView = (TextView) v.findViewById(R.id.tv_role);
        }
    }

    /**
     * Wraps the serial-number switch that bindSerialNumber sets from course.bulletformat.
     */
    private class SerialNumberHolder extends RecyclerView.ViewHolder {
        View root;
        SwitchButton switchButton;

        public SerialNumberHolder(View v) {
            super(v);
            this.root = v;
            switchButton = (SwitchButton) v.findViewById(R.id.switch_button);
        }
    }

    /**
     * Supplies the detail, introduction and serial-number data and decides which rows are creator
     * rows; null until setCourse is called.
     */
    private Course course;

    /**
     * Only stores the course. Rows already bound keep their old course data until they are bound
     * again.
     */
    public void setCourse(Course course) {
        this.course = course;
    }

    /**
     * Optional; every callback site checks it for null at event time.
     */
    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * onItemClick receives the team row whose add text was tapped; onSwitchChanged receives the
     * serial-number switch's new checked state.
     */
    public interface OnItemActionListener {
        void onItemClick(CourseManageItem item);
        void onSwitchChanged(boolean isChecked);
    }
}
