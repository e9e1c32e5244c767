/*
 * Adapts a list of ChatMessageItem objects to list rows. Each row holds one LiveChatItemView,
 * which is given both the time tag and the message of its item.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;

import java.util.List;

public class LiveChatAdapter extends BaseAdapter {
    private Context context;
    private List<ChatMessageItem> items;

    public LiveChatAdapter(Context context, List<ChatMessageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows and never reaches getItem.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only a fresh row inflates the layout and looks up the chat view. Recycled rows reuse the
        // ViewHolder stored in their tag, so every inflated row must get its tag set here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_cxim, null);
            viewHolder = new ViewHolder();
            viewHolder.chatView = (LiveChatItemView) convertView.findViewById(R.id.item_live_chat_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ChatMessageItem chatItem = (ChatMessageItem) getItem(position);
        viewHolder.chatView.setTimeTag(chatItem);
        viewHolder.chatView.setMessage(chatItem);
        return convertView;
    }

    private class ViewHolder {
        LiveChatItemView chatView;
    }
}
