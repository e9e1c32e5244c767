/*
 * Fetches the unit list with a one-shot loader, then shows the unit names in a drop-down popup
 * under the anchor. Choosing a unit stores it as JSON and tells the listener. When no popup is
 * shown, or when the popup closes, the listener hears onDismiss. Each call to show starts a new
 * request. The listener is read when events arrive, so it can be set or changed at any time.
 */
package com.elnoren.mobile.resource.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elnoren.core.util.PopupRegistry;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ui.AccountService;
import com.elnoren.mobile.resource.InviteUnit;
import com.fanzhou.common.JsonHelper;
import com.fanzhou.loader.Result;
import com.fanzhou.loader.support.DataLoader;
import com.fanzhou.to.TData;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the units of the logged-in user under the home title; the one chosen is kept in the
 * "inviteUnit" preferences (so it survives a restart) and handed to the listener.
 */
public class UnitSwitchPopup {

    public interface OnUnitSelectListener {
        void onUnitSelected(InviteUnit unit);

        void onDismiss();
    }

    /**
     * A fixed loader id, so destroyLoader in show and in onLoadFinished always targets this
     * popup's loader within the given LoaderManager.
     */
    private static final int LOADER_UNITS = 0x7531;

    private final Activity activity;
    private final LoaderManager loaderManager;
    private OnUnitSelectListener listener;

    public UnitSwitchPopup(Activity activity, LoaderManager loaderManager, AccountService.AccountBinder accountBinder) {
        this.activity = activity;
        this.loaderManager = loaderManager;
    }

    public void setOnUnitSelectListener(OnUnitSelectListener listener) {
        this.listener = listener;
    }

    public void show(final View anchor) {
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getUnitListUrl());
        // Destroying first makes initLoader create a fresh DataLoader. Without it, an existing
        // loader with this id would be reused and could hand back its earlier result instead of
        // fetching again.
        loaderManager.destroyLoader(LOADER_UNITS);
        loaderManager.initLoader(LOADER_UNITS, args, new LoaderManager.LoaderCallbacks<Result>() {
            @Override
            public Loader<Result> onCreateLoader(int id, Bundle bundle) {
                return new DataLoader(activity, bundle);
            }

            @Override
            public void onLoadFinished(Loader<Result> loader, Result result) {
                // Destroying the loader as soon as its result arrives keeps the same result from
                // being delivered again and reopening the popup.
                loaderManager.destroyLoader(LOADER_UNITS);
                TData<List<InviteUnit>> units = null;
                try {
                    units = JsonHelper.getInstance().fromJson(result.getRawData(),
                            new TypeToken<TData<List<InviteUnit>>>() { }.getType());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // If the activity is finishing, the JSON could not be read or the data is null, no
                // popup is shown and the listener still hears onDismiss.
                if (!activity.isFinishing() && units != null && units.getData() != null) {
                    showUnits(anchor, units.getData());
                } else if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onLoaderReset(Loader<Result> loader) {
            }
        });
    }

    private void showUnits(View anchor, final List<InviteUnit> units) {
        List<String> names = new ArrayList<String>();
        for (InviteUnit unit : units) {
            names.add(unit.getDisplayname());
        }
        ListView list = new ListView(activity);
        list.setBackgroundColor(activity.getResources().getColor(R.color.popup_background));
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
        final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InviteUnit unit = units.get(position);
                // The chosen unit is saved under key json in the private inviteUnit preferences;
                // apply writes it to disk in the background.
                activity.getSharedPreferences("inviteUnit", Context.MODE_PRIVATE).edit()
                        .putString("json", JsonHelper.getInstance().toJson(unit)).apply();
                // Dismissing before calling onUnitSelected means the listener gets onDismiss first
                // and then onUnitSelected for the same click.
                popup.dismiss();
                if (listener != null) {
                    listener.onUnitSelected(unit);
                }
            }
        });
        PopupRegistry.getInstance().register(popup);
        popup.showAsDropDown(anchor);
    }
}
