/*
 * Feeds a RecyclerView one centred TextView per member, built in code without a layout file.
 * onCreateViewHolder makes the bare view, onBindViewHolder writes the name at the list position
 * into it, and getItemCount reports the list's size.
 */
package com.elnoren.mobile.chat.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The members of a group shown in a grid, each by name.
 */
public class ContactMemberAdapter extends RecyclerView.Adapter<ContactMemberAdapter.MemberHolder> {

    private final Context context;
    /**
     * Kept by reference, not copied, so the count and the bound names both read the caller's
     * current list; the caller must notify the adapter after changing it.
     */
    private final List<ContactPersonInfo> members;

    public ContactMemberAdapter(Context context, List<ContactPersonInfo> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        // setPadding takes pixels, so these are raw pixels, not dp.
        name.setPadding(8, 16, 8, 16);
        return new MemberHolder(name);
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        holder.nameView.setText(members.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        MemberHolder(TextView view) {
            super(view);
            nameView = view;
        }
    }
}
