/*
 * Shows the contacts as one text row each and reloads the list from ContactSearcher every time the
 * key field changes. Every load or search reports back through a Shown callback, which replaces
 * both the contacts list and the adapter's rows together. Tapping a row opens ChattingActivity
 * with that contact's uid as the "toChatUsername" extra.
 */
package com.elnoren.mobile.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.ContactSearcher;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.fanzhou.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's contacts, searched by a key as it is typed; tapping one opens the conversation with
 * that person.
 */
public class ContactsFragment extends BaseFragment {

    /**
     * Kept parallel to the adapter's rows: index i here is the contact behind row i. The click
     * handler relies on that to find the uid.
     */
    private final List<ContactPersonInfo> contacts = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ContactSearcher searcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        ListView list = (ListView) view.findViewById(R.id.lv_contacts);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Intent intent = new Intent(getContext(), ChattingActivity.class);
                // Position indexes contacts directly, because Shown adds one adapter row per
                // contact in list order.
                intent.putExtra("toChatUsername", contacts.get(position).getUid());
                startActivity(intent);
            }
        });
        searcher = new ContactSearcher(getContext());
        ((EditText) view.findViewById(R.id.et_contact_key)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a new search with the trimmed key and a fresh callback. Its
                // result replaces whatever list is showing when it arrives.
                searcher.searchContacts(s.toString().trim(), new Shown());
            }
        });
        // Fills the list once before anything is typed.
        searcher.loadContacts(new Shown());
        return view;
    }

    private class Shown extends TaskCallback {
        @Override
        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            // Skips results that come in once isFinishing() reports true, and any result that is
            // not a List, so the rows stay unchanged.
            if (isFinishing() || !(result instanceof List)) {
                return;
            }
            contacts.clear();
            // The cast is unchecked: the elements are assumed to be ContactPersonInfo. The rows
            // are then rebuilt in the same order as name, two spaces, and getShowDesc.
            contacts.addAll((List<ContactPersonInfo>) result);
            adapter.clear();
            for (ContactPersonInfo contact : contacts) {
                adapter.add(contact.getName() + "  " + contact.getShowDesc());
            }
        }
    }
}
