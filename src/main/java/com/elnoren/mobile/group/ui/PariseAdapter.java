/*
 * Builds the rows of a list of likes received on topics, notes, notices, special collections and
 * replies to each, from a list of PariseItem. For each row, getView reuses or inflates a row view
 * with a cached ViewHolder, then runs a fixed chain of bind methods that fill the avatar, liker
 * name, time, content line, source line, description, unread marker and thumbnail. Each bind
 * branches on the item's resource type, which must match one of the TYPE_ constants. Taps are
 * passed to an optional OnPariseActionListener; the body and reply taps also mark the item read
 * and hide its unread marker at once.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.bean.PariseItem;
import com.elnoren.mobile.group.bean.PariseNote;
import com.elnoren.mobile.group.bean.PariseNoteReply;
import com.elnoren.mobile.group.bean.PariseNotice;
import com.elnoren.mobile.group.bean.PariseNoticeReply;
import com.elnoren.mobile.group.bean.PariseSpecial;
import com.elnoren.mobile.group.bean.PariseSpecialReply;
import com.elnoren.mobile.group.bean.PariseTopic;
import com.elnoren.mobile.group.bean.PariseTopicReply;
import com.elnoren.mobile.note.NoteBook;
import com.fanzhou.util.ImageLoader2;
import com.fanzhou.util.StringUtils;
import com.fanzhou.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PariseAdapter extends BaseAdapter {

    /**
     * Resource type codes that items report through getResourceType(); every bind method compares
     * against these, so a value outside 30001–30008 matches no branch and gets the fallbacks
     * (empty text, default thumbnail).
     */
    public static final int TYPE_TOPIC = 30001;
    public static final int TYPE_TOPIC_REPLY = 30002;
    public static final int TYPE_NOTE = 30003;
    public static final int TYPE_NOTE_REPLY = 30004;
    public static final int TYPE_NOTICE = 30005;
    public static final int TYPE_NOTICE_REPLY = 30006;
    public static final int TYPE_SPECIAL = 30007;
    public static final int TYPE_SPECIAL_REPLY = 30008;


    private Context context;
    private LayoutInflater inflater;
    /**
     * Optional; set through setListener, and every click handler checks it for null when the click
     * happens, so a listener set after rows are bound still receives later clicks.
     */
    private OnPariseActionListener listener;
    /**
     * Kept as the list passed in, not copied, so the caller's later changes to it show up on the
     * next getView.
     */
    private List<PariseItem> items;

    public PariseAdapter(Context context, List<PariseItem> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int positon) {
        // Uses the position as the id, so ids follow list order, not item identity.
        return positon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: the ViewHolder caches the child views found once at inflation, and
        // each bind below must reset any state an earlier item may have left on a reused row.
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_unread_parise, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PariseItem item = items.get(position);

        // Must run before bindImage: it hides the thumbnail and organization views, and bindImage
        // shows the thumbnail again only when it finds an image to use, so a recycled row never
        // keeps the previous item's thumbnail.
        bindMoreAction(holder, item);
        bindAvatar(holder, item);//头像
        bindPraiserName(holder, item);//点赞者昵称
        bindTime(holder, item);//时间
        bindContent(holder, item);//内容
        bindReplyFrom(holder, item);
        bindDescription(holder, item);//点赞描述
        bindReadStatus(holder, item);
        bindImage(holder, item);

        return convertView;
    }

    /**
     * Picks the first image of the liked resource; for a special it builds a TopicImage holding
     * just the cover as its small image. A null resource or an empty or null image list returns
     * early, leaving the thumbnail hidden. An unknown type falls through with topicImage null, so
     * the default drawable is shown and the layout made visible.
     */
    private void bindImage(ViewHolder holder, final PariseItem item) { //绑定图片
        TopicImage topicImage = null;
        if (item.getResourceType() == PariseAdapter.TYPE_TOPIC) {
            PariseTopic topic = item.getTopic();
            if (topic == null) {
                return;
            }
            List<TopicImage> topicImages = topic.getContent_imgs();
            if (topicImages == null || topicImages.isEmpty()) {
                return;
            }
            topicImage = topicImages.get(0);
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTE) {
            PariseNote note = item.getNote();
            if (note == null) {
                return;
            }
            List<TopicImage> topicImages = note.getImgData();
            if (topicImages == null || topicImages.isEmpty()) {
                return;
            }
            topicImage = topicImages.get(0);
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTE_REPLY) {
            PariseNoteReply reply = item.getNoteReply();
            if (reply == null) {
                return;
            }
            List<TopicImage> topicImages = reply.getImgData();
            if (topicImages == null || topicImages.isEmpty()) {
                return;
            }
            topicImage = topicImages.get(0);
        } else if (item.getResourceType() == PariseAdapter.TYPE_TOPIC_REPLY) {
            PariseTopicReply reply = item.getTopicReply();
            if (reply == null) {
                return;
            }
            List<TopicImage> topicImages = reply.getImgData();
            if (topicImages == null || topicImages.isEmpty()) {
                return;
            }
            topicImage = topicImages.get(0);
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTICE) {
            PariseNotice notice = item.getNotice();
            if (notice == null) {
                return;
            }
            List<TopicImage> topicImages = notice.getImgData();
            if (topicImages == null || topicImages.isEmpty()) {
                return;
            }
            topicImage = topicImages.get(0);
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTICE_REPLY) {
            PariseNoticeReply reply = item.getNoticeReply();
            if (reply == null) {
                return;
            }
            List<TopicImage> topicImages = reply.getImgData();
            if (topicImages == null || topicImages.isEmpty()) {
                return;
            }
            topicImage = topicImages.get(0);
        } else if (item.getResourceType() == PariseAdapter.TYPE_SPECIAL) {
            PariseSpecial special = item.getSpecial();
            if (special == null) {
                return;
            }
            // Specials have no image list, so the cover URL is put into a fresh TopicImage to
            // share the load path below.
            topicImage = new TopicImage();
            topicImage.setLitimg(special.getCover());
        } else if (item.getResourceType() == PariseAdapter.TYPE_SPECIAL_REPLY) {
            PariseSpecialReply reply = item.getSpecialReply();
            if (reply == null) {
                return;
            }
            List<TopicImage> topicImages = reply.getImgData();
            if (topicImages == null || topicImages.isEmpty()) {
                return;
            }
            topicImage = topicImages.get(0);
        }
        if (topicImage != null) {
            // Loads the small image, with bg_img_default as the placeholder.
            ImageLoader2.load(context,topicImage.getLitimg(),holder.replyImage,R.drawable.bg_img_default);
        } else {
            holder.replyImage.setImageResource(R.drawable.bg_img_default);
        }
        holder.replyImageLayout.setVisibility(View.VISIBLE);
    }

    private void bindReadStatus(ViewHolder holder, PariseItem item) {
        // An isRead of 0 shows the unread marker; any other value hides it.
        holder.readStatusLayout.setVisibility(item.getIsRead() == 0 ? View.VISIBLE : View.GONE);
    }
           //绑定点赞描述
    private void bindDescription(ViewHolder holder, PariseItem item) {
        String desc = item.getDesc();
        if (StringUtils.isEmpty(desc)) {
            desc = getActionText(item);
        }
        holder.atContent.setText(desc);
    }

    /**
     * Maps the resource type to a label; all four reply types share one label, and an unknown type
     * gives an empty string.
     */
    private String getActionText(PariseItem item) {
        String content = "";
        if (item.getResourceType() == PariseAdapter.TYPE_TOPIC) {
            content = "赞了你的话题";
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTE) {
            content = "赞了你的笔记";
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTE_REPLY
                || item.getResourceType() == PariseAdapter.TYPE_TOPIC_REPLY
                || item.getResourceType() == PariseAdapter.TYPE_NOTICE_REPLY
                || item.getResourceType() == PariseAdapter.TYPE_SPECIAL_REPLY) {
            content = "赞了你的回复";
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTICE) {
            content = "赞了你的通知";
        } else if (item.getResourceType() == PariseAdapter.TYPE_SPECIAL) {
            content = "赞了你的专题";
        }
        return content;
    }

    private void bindReplyFrom(ViewHolder holder, final PariseItem item) {
        // Two spaces are appended so the label and the source name are visibly apart; the span
        // offsets below rely on from.length() including them.
        String from = context.getString(R.string.pcenter_replyme_from) + "  ";
        String groupName = "";
        if (item.getResourceType() == PariseAdapter.TYPE_TOPIC
                || item.getResourceType() == PariseAdapter.TYPE_TOPIC_REPLY) {
            Group circle = item.getCircle();
            if (circle != null) {
                groupName = circle.getName();
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTE
                || item.getResourceType() == PariseAdapter.TYPE_NOTE_REPLY) {
            NoteBook notebook = item.getNotebook();
            if (notebook != null) {
                groupName = notebook.getName();
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTICE
                || item.getResourceType() == PariseAdapter.TYPE_NOTICE_REPLY) {
            // Notices have no owning group, so a fixed label is used as the source name.
            groupName = "通知";
        } else if (item.getResourceType() == PariseAdapter.TYPE_SPECIAL_REPLY) {
            PariseSpecial special = item.getSpecial();
            if (special != null) {
                groupName = special.getName();
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_SPECIAL) {
            PariseSpecial special = item.getSpecial();
            // With no special, the source view is hidden and stays hidden until another item makes
            // it visible.
            if (special == null) {
                holder.groupName.setVisibility(View.GONE);
                return;
            }
            holder.groupName.setTextColor(Color.parseColor("#FF999999"));
            holder.groupName.setText(special.getCreatorName());
            holder.groupName.setVisibility(View.VISIBLE);
            holder.groupName.setOnClickListener(null);
            return;
        }
        // Colors the prefix grey and the source name blue; e.g. with a 2-character label, from has
        // length 4, so grey covers 0–4 and blue covers 4 to the end. A missing group or notebook
        // leaves only the grey prefix.
        SpannableString spanString = new SpannableString(from + groupName);
        spanString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF999999")),
                0,
                from.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF0099FF")),
                from.length(),
                spanString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.groupName.setText(spanString);
        holder.groupName.setVisibility(View.VISIBLE);
        // Types that reach this point, including unknown ones, are all clickable and report the
        // item to onSourceClick.
        holder.groupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSourceClick(item);
                }
            }
        });
    }

    /**
     * Builds one line "creatorName：summary" whose name part opens the user and whose rest opens
     * the liked resource. The summary falls back in order: title, then body content, then an image
     * marker, then an attachment marker, else empty; reply and notice types have no title and
     * start at content, and special replies have no attachment step. Specials are the exception
     * and show only their name as plain text.
     */
    private void bindContent(final ViewHolder holder,final PariseItem item) {  //绑定内容
        String userName = "";
        String replyContentString = "";

        if (item.getResourceType() == PariseAdapter.TYPE_TOPIC) {
            PariseTopic topic = item.getTopic();
            if (topic == null) {
                userName = "";
                replyContentString = "";
            } else {
                userName = topic.getCreatorName();
                String title = topic.getTitle();
                String content = topic.getContent();
                List<TopicImage> topicImages = topic.getContent_imgs();
                List<Attachment> attachments = topic.getAttachment();
                // A topic with no title uses its content, and only when both are empty does it
                // check images and then attachments.
                if (StringUtils.isEmpty(title)) {
                    if (!StringUtils.isEmpty(content)) {
                        title = content;
                    } else {
                        if (topicImages != null && !topicImages.isEmpty()) {
                            title = "[图片]";
                        } else {
                            if (attachments != null && !attachments.isEmpty()) {
                                title = "[附件]";
                            } else {
                                title = "";
                            }
                        }
                    }
                }
                replyContentString = title;
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTE) {
            PariseNote note = item.getNote();
            if (note != null) {
                userName = note.getCreatorName();
                String title = "";
                String content = note.getContent();
                title = note.getTitle();
                List<TopicImage> topicImages = note.getImgData();
                ArrayList<Attachment> attachments = note.getAttachment();
                if (!StringUtils.isEmpty(title)) {
                    replyContentString = title;
                } else if (!StringUtils.isEmpty(content)) {
                    replyContentString = content;
                } else if (topicImages != null && !topicImages.isEmpty()) {
                    replyContentString = "[图片]";
                } else if (attachments != null && !attachments.isEmpty()) {
                    replyContentString = "[附件]";
                }
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_TOPIC_REPLY) {
            PariseTopicReply reply = item.getTopicReply();
            if (reply != null) {
                userName = reply.getCreatorName();
                String title = reply.getContent();
                List<TopicImage> topicImages = reply.getImgData();
                List<Attachment> attachments = reply.getAttachment();
                if (!StringUtils.isEmpty(title)) {
                    replyContentString = title;
                } else {
                    if (topicImages != null && !topicImages.isEmpty()) {
                        replyContentString = "[图片]";
                    } else if (attachments != null && !attachments.isEmpty()) {
                        replyContentString = "[附件]";
                    }
                }
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTE_REPLY) {
            PariseNoteReply reply = item.getNoteReply();
            if (reply != null) {
                // Note, notice and notice replies expose the author through getName() rather than
                // getCreatorName().
                userName = reply.getName();
                String title = reply.getContent();
                List<TopicImage> topicImages = reply.getImgData();
                List<Attachment> attachments = reply.getAttachment();
                if (!StringUtils.isEmpty(title)) {
                    replyContentString = title;
                } else {
                    if (topicImages != null && !topicImages.isEmpty()) {
                        replyContentString = "[图片]";
                    } else if (attachments != null && !attachments.isEmpty()) {
                        replyContentString = "[附件]";
                    }
                }
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTICE) {
            PariseNotice notice = item.getNotice();
            if (notice != null) {
                userName = notice.getName();
                String title = notice.getContent();
                List<TopicImage> topicImages = notice.getImgData();
                // Raw List here because the notice accessor is only checked for emptiness, not
                // read.
                List attachments = notice.getList_attachment();
                if (!StringUtils.isEmpty(title)) {
                    replyContentString = title;
                } else {
                    if (topicImages != null && !topicImages.isEmpty()) {
                        replyContentString = "[图片]";
                    } else if (attachments != null && !attachments.isEmpty()) {
                        replyContentString = "[附件]";
                    }
                }
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_NOTICE_REPLY) {
            PariseNoticeReply reply = item.getNoticeReply();
            if (reply != null) {
                userName = reply.getName();
                String title = reply.getContent();
                List<TopicImage> topicImages = reply.getImgData();
                List attachments = reply.getList_attachment();
                if (!StringUtils.isEmpty(title)) {
                    replyContentString = title;
                } else {
                    if (topicImages != null && !topicImages.isEmpty()) {
                        replyContentString = "[图片]";
                    } else if (attachments != null && !attachments.isEmpty()) {
                        replyContentString = "[附件]";
                    }
                }
            }
        } else if (item.getResourceType() == PariseAdapter.TYPE_SPECIAL) {
            // Specials skip the span building entirely and return, so the reply view carries only
            // the name.
            PariseSpecial special = item.getSpecial();
            if (special == null) {
                holder.replyContent.setVisibility(View.GONE);
                return;
            }
            holder.replyContent.setText(special.getName());
            holder.replyContent.setVisibility(View.VISIBLE);
            return;
        } else if (item.getResourceType() == PariseAdapter.TYPE_SPECIAL_REPLY) {
            PariseSpecialReply reply = item.getSpecialReply();
            if (reply != null) {
                String title = reply.getTitle();
                userName = reply.getCreatorName();
                String content = reply.getContent();
                List<TopicImage> topicImages = reply.getImgData();
                if (!StringUtils.isEmpty(title)) {
                    replyContentString = title;
                } else if (!StringUtils.isEmpty(content)) {
                    replyContentString = content;
                } else if (topicImages != null && !topicImages.isEmpty()) {
                    replyContentString = "[图片]";
                }
            }
        }
        // A null author would otherwise become the text "null" in the concatenation and set the
        // span length to 4.
        if (userName == null) {
            userName = "";
        }

        // The full-width colon is part of the second span, not the first; e.g. "Ann" and "Hi" give
        // "Ann：Hi" of length 6, with the user span over 0–3 and the reply span over 3–6.
        String temp = userName + "：" +replyContentString;
        SpannableString spanString = new SpannableString(temp);

        spanString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onUserClick(item);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Overrides the default link look: blue, no underline, for the name.
                        ds.setColor(Color.parseColor("#FF0099FF"));
                        ds.setUnderlineText(false);
                    }
                },
                0,
                userName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        spanString.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (listener != null) {
                            listener.onReplyClick(item);
                            // The item's read flag and the unread marker are changed only when a
                            // listener is present, along with the callback.
                            item.setIsRead(1);
                            holder.readStatusLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The content part is drawn grey with no underline, so it reads as text
                        // though it is tappable.
                        ds.setUnderlineText(false);
                        ds.setColor(Color.parseColor("#FF666666"));
                    }
                },
                userName.length(),
                temp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // Passes the styled text through SmileUtils before display; the clickable spans were set
        // first and are handed over in the same object.
        Spannable processSpan = SmileUtils.getSmiledText(context, spanString);

        holder.replyContent.setText(processSpan);
        // Without LinkMovementMethod, a TextView does not route touches to ClickableSpan, and
        // neither the name nor the content part would respond.
        holder.replyContent.setMovementMethod(LinkMovementMethod.getInstance());

        holder.replyContent.setVisibility(View.VISIBLE);
    }

    private void bindTime(ViewHolder holder, PariseItem item) {
        String createTime = item.getCreateTime();
        // The raw create-time string is formatted for display by ImageLoader2.formatTime.
        holder.publishTime.setText(ImageLoader2.formatTime(createTime));
    }

    private void bindMoreAction(final ViewHolder holder, final PariseItem item) {
        // Resets views that later binds only turn on, so recycled rows start from hidden.
        holder.organization.setVisibility(View.GONE);
        holder.replyImageLayout.setVisibility(View.GONE);
        // Tapping the row body reports onMoreClick and, when a listener is present, marks the item
        // read locally and hides its unread marker without rebinding the row.
        holder.bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(item);
                    item.setIsRead(1);
                    holder.readStatusLayout.setVisibility(View.GONE);
                }
            }
        });
    }

      //点赞者昵称
    private void bindPraiserName(ViewHolder holder, final PariseItem item) {
        // The liker's name is shown as is; tapping it reports the same onUserClick as the avatar
        // and the name span.
        String authorName = item.getPraiserName();
        holder.author.setText(authorName);
        holder.author.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(item);
                }
            }
        });
    }

      //头像
    private void bindAvatar(ViewHolder holder, final PariseItem item) {
        String avatar = item.getPraiserPic();
        // Loads the liker's picture into the round avatar view with no explicit placeholder.
        ImageLoader2.load(context,avatar,holder.avatar);

        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserClick(item);
                }
            }
        });
    }

    /**
     * Holds the child views of one row layout, found once in the constructor; several fields are
     * looked up here but not set by any bind method above.
     */
    static class ViewHolder {

        View bodyLayout;
        CircleImageView avatar;
        TextView author;
        TextView publishTime;
        TextView organization;

        RelativeLayout atMeLayout;
        TextView atContent;
        RelativeLayout atImageLayout;
        ImageView image0;
        ImageView image1;
        ImageView image2;
        ImageView moreImage;

        RelativeLayout replyLayout;
        TextView replyContent;
        RelativeLayout replyImageLayout;
        ImageView replyImage;
        TextView replyImageAuthor;

        RelativeLayout readStatusLayout;
        TextView groupName;

        TextView atFrom;
        TextView atTitle;

        public ViewHolder(View root) {
            avatar = (CircleImageView) root.findViewById(R.id.ivAvatar);
            author = (TextView) root.findViewById(R.id.tvAuthor);
            publishTime = (TextView) root.findViewById(R.id.tvPublishTime);
            organization = (TextView) root.findViewById(R.id.tvOrganization);

            atMeLayout = (RelativeLayout) root.findViewById(R.id.rlAtMe);
            atContent = (TextView) root.findViewById(R.id.tvAtContent);
            atImageLayout = (RelativeLayout) root.findViewById(R.id.rlAtImage);

            replyLayout = (RelativeLayout) root.findViewById(R.id.rlReply);
            replyContent = (TextView) root.findViewById(R.id.tvReplyContent);
            replyImageLayout = (RelativeLayout) root.findViewById(R.id.rlReplyImage);
            replyImage = (ImageView) root.findViewById(R.id.ivReplyImage);
            replyImageAuthor = (TextView) root.findViewById(R.id.tvReplyImageAuth);

            groupName = (TextView) root.findViewById(R.id.tvGroup);
            readStatusLayout = (RelativeLayout) root.findViewById(R.id.rlReadStatus);

            atFrom = (TextView) root.findViewById(R.id.tvAtFrom);
            atTitle = (TextView) root.findViewById(R.id.tvAtTitle);
            image0 = (ImageView) root.findViewById(R.id.ivImage0);
            image1 = (ImageView) root.findViewById(R.id.ivImage1);
            image2 = (ImageView) root.findViewById(R.id.ivImage2);
            moreImage = (ImageView) root.findViewById(R.id.ivMore);

            // The row body is fetched as a plain View because only its click listener is used.
            bodyLayout = root.findViewById(R.id.rlBody);
        }
    }

    /**
     * Can be called at any time; rows read the field when clicked, so no rebind is needed.
     */
    public void setListener(OnPariseActionListener listener) {
        this.listener = listener;
    }

    /**
     * Four callbacks, each given the tapped item: user (avatar, name or name span), reply (content
     * span), more (row body) and source (group or notebook line).
     */
    public interface OnPariseActionListener {
        void onUserClick(PariseItem item);

        void onReplyClick(PariseItem item);

        void onMoreClick(PariseItem item);

        void onSourceClick(PariseItem item);
    }
}
