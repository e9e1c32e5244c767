/*
 * A RecyclerView adapter for course resources, one row per Resource. Rows whose category id
 * matches the folder category use a folder layout. All other rows use a resource layout that is
 * filled by parsing the resource content into one of several model types. Each row's click area is
 * tagged with its position. Folder clicks report only that position, and resource clicks pass the
 * Resource object itself to the ResourceClickListener.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.FolderUtils;
import com.elnoren.mobile.resource.Region;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.ResVideo;
import com.elnoren.mobile.resource.ResWeb;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceContentUtils;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.fanzhou.widget.CircleImageView;

import java.util.List;

public class StudentCourseResourceDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Resource> resources;
    /**
     * This stays null until setOnItemClickListener is called. Both click listeners check it and
     * otherwise ignore clicks.
     */
    private ResourceClickListener itemClickListener;

    public StudentCourseResourceDataAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    /**
     * Turns the tagged position back into a Resource by looking it up in the current list, so the
     * list must not shrink between binding and clicking.
     */
    private View.OnClickListener resourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null) {
                int position = (int) view.getTag();
                if (itemClickListener != null) {
                    itemClickListener.onResourceClick(resources.get(position));
                }
            }
        }
    };

    /**
     * Used for folder rows. The caller receives the position and looks up the folder itself.
     */
    private View.OnClickListener positionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view != null) {
                int position = (int) view.getTag();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // The viewType values are the ViewType ordinals returned by getItemViewType.
        if (viewType == ViewType.TYPE_FOLDER.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_student_course_data_type_folder, parent, false);
            viewHolder = new FolderHolder(view);
        } else if (viewType == ViewType.TYPE_RESOURCE.ordinal()) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_student_course_data_type_resource, parent, false);
            viewHolder = new ResourceHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FolderHolder) {
            FolderHolder folderHolder = (FolderHolder) holder;
            folderHolder.clickLayout.setTag(position);
            folderHolder.clickLayout.setOnClickListener(positionClickListener);
            // For a folder row, the name comes from the FolderInfo that FolderUtils builds from
            // the resource.
            Resource resource = resources.get(position);
            FolderInfo info = FolderUtils.getFolderInfo(resource);
            folderHolder.nameText.setText(info.getFolderName());
        } else if (holder instanceof ResourceHolder) {
            ResourceHolder resourceHolder = (ResourceHolder) holder;
            resourceHolder.clickLayout.setTag(position);
            resourceHolder.clickLayout.setOnClickListener(resourceClickListener);
            // parseContent returns one of several model objects. The first instanceof test that
            // matches picks the bind method. A result that matches none of them leaves the holder
            // showing whatever it was bound to before.
            Object data = ResourceContentUtils.parseContent(resources.get(position));
            if (data instanceof ResWeb) {
                bindWeb(resourceHolder, (ResWeb) data);
            } else if (data instanceof AppInfo) {
                bindApp(resourceHolder, (AppInfo) data);
            } else if (data instanceof RssChannelInfo) {
                bindRss(resourceHolder, (RssChannelInfo) data);
            } else if (data instanceof Clazz) {
                bindClazz(resourceHolder, (Clazz) data);
            } else if (data instanceof Course) {
                bindCourse(resourceHolder, (Course) data);
            } else if (data instanceof ResVideo) {
                bindVideo(resourceHolder, (ResVideo) data);
            } else if (data instanceof Region) {
                bindRegion(resourceHolder, (Region) data);
            } else if (data instanceof YunPan) {
                bindPan(resourceHolder, (YunPan) data);
            } else if (data instanceof ResTopic) {
                bindTopic(resourceHolder, (ResTopic) data);
            } else if (data instanceof ResNote) {
                bindNote(resourceHolder, (ResNote) data);
            } else if (data instanceof FolderInfo) {
                bindFolder(resourceHolder, (FolderInfo) data);
            }
        }
    }

    /**
     * Web links show only a title and logo. The description line is hidden.
     */
    private void bindWeb(ResourceHolder holder, ResWeb data) {
        holder.nameText.setText(data.getResTitle());
        holder.descText.setVisibility(View.GONE);
        Glide.with(context).load(data.getResLogo()).into(holder.typeIcon);
    }

    /**
     * App entries use the author as the main line and the description below it.
     */
    private void bindApp(ResourceHolder holder, AppInfo data) {
        holder.nameText.setText(data.getAuthor());
        holder.descText.setVisibility(View.VISIBLE);
        holder.descText.setText(data.getDescription());
        Glide.with(context).load(data.getLogoUrl()).into(holder.typeIcon);
    }

    /**
     * RSS channels show the video owner as the main line and the category name below it.
     */
    private void bindRss(ResourceHolder holder, RssChannelInfo data) {
        holder.nameText.setText(data.getVideoOwner());
        holder.descText.setVisibility(View.VISIBLE);
        holder.descText.setText(data.getCataName());
        Glide.with(context).load(data.getLogoUrl()).into(holder.typeIcon);
    }

    /**
     * Videos show the title with the series id as the second line.
     */
    private void bindVideo(ResourceHolder holder, ResVideo data) {
        holder.nameText.setText(data.getTitle());
        holder.descText.setVisibility(View.VISIBLE);
        holder.descText.setText(data.getSeriesid());
        Glide.with(context).load(data.getImgUrl()).into(holder.typeIcon);
    }

    /**
     * Cloud-drive files show the name with the size as the second line.
     */
    private void bindPan(ResourceHolder holder, YunPan data) {
        holder.nameText.setText(data.getName());
        holder.descText.setVisibility(View.VISIBLE);
        holder.descText.setText(data.getSize());
        Glide.with(context).load(data.getIcon()).into(holder.typeIcon);
    }

    private void bindNote(ResourceHolder holder, ResNote data) {
        holder.nameText.setText(data.getSummary());
        // Notes do not set the icon, so a recycled holder keeps the previous image.
        holder.descText.setVisibility(View.GONE);
    }

    /**
     * Loading a null model through Glide clears the icon view, so a recycled holder does not keep
     * another row's image.
     */
    private void bindTopic(ResourceHolder holder, ResTopic data) {
        holder.nameText.setText(data.getTitle());
        holder.descText.setVisibility(View.GONE);
        Glide.with(context).load((String) null).into(holder.typeIcon);
    }

    /**
     * Regions put the creator name on the main line and the region name on the second line.
     */
    private void bindRegion(ResourceHolder holder, Region data) {
        holder.nameText.setText(data.getCreatorName());
        holder.descText.setVisibility(View.VISIBLE);
        holder.descText.setText(data.getName());
        Glide.with(context).load(data.getAppLogo()).into(holder.typeIcon);
    }

    private void bindCourse(ResourceHolder holder, Course data) {
        // Course and Clazz entries show only the name; folder entries do not set descText visibility.
        holder.nameText.setText(data.name);
        holder.descText.setVisibility(View.GONE);
        Glide.with(context).load((String) null).into(holder.typeIcon);
    }

    /**
     * Same display as bindCourse, using the Clazz name.
     */
    private void bindClazz(ResourceHolder holder, Clazz data) {
        holder.nameText.setText(data.name);
        holder.descText.setVisibility(View.GONE);
        Glide.with(context).load((String) null).into(holder.typeIcon);
    }

    /**
     * Folder entries inside a resource row use the folder name and the folder's logo path.
     */
    private void bindFolder(ResourceHolder holder, FolderInfo data) {
        holder.nameText.setText(data.getFolderName());
        Glide.with(context).load(data.getLogopath()).into(holder.typeIcon);
    }

    @Override
    public int getItemCount() {
        // The row count equals the list size. An empty list shows no rows and no header.
        return resources.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every resource must have a non-null category id, because equalsIgnoreCase is called on
        // it directly.
        String cataid = resources.get(position).getCataid();
        // category ids: folders are shown with the folder layout, all others as resources
        if (cataid.equalsIgnoreCase(Resource.CATA_FOLDER)) {
            return ViewType.TYPE_FOLDER.ordinal();
        } else if (cataid.equalsIgnoreCase("100000015")) {
            return ViewType.TYPE_RESOURCE.ordinal();
        }
        return ViewType.TYPE_RESOURCE.ordinal();
    }

    /**
     * Holds the views of a resource row. descText visibility is set by most bind methods to suit
     * each content type.
     */
    private class ResourceHolder extends RecyclerView.ViewHolder {

        private TextView nameText, descText;
        private CircleImageView typeIcon;
        private RelativeLayout clickLayout;

        private ResourceHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            descText = (TextView) itemView.findViewById(R.id.descTv);
            typeIcon = (CircleImageView) itemView.findViewById(R.id.typeIv);
            clickLayout = (RelativeLayout) itemView.findViewById(R.id.clickLayout);
        }
    }

    /**
     * A folder row only needs a name and a click area.
     */
    private class FolderHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private RelativeLayout clickLayout;

        private FolderHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.nameTv);
            clickLayout = (RelativeLayout) itemView.findViewById(R.id.clickLayout);
        }
    }

    public void setOnItemClickListener(ResourceClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Only the ordinals are used, as view types.
     */
    public enum ViewType {
        TYPE_FOLDER, // 文件夹
        TYPE_RESOURCE // 资源
    }

    /**
     * onItemClick receives a folder row's position, and onResourceClick receives the clicked
     * non-folder Resource.
     */
    public interface ResourceClickListener {
        void onItemClick(int position);

        void onResourceClick(Resource resource);
    }
}
