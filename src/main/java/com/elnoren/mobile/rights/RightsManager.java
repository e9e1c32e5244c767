/*
 * Keeps a process-wide instance that fetches the user's rights and configuration from the server
 * and caches parts of the reply. loadRights stores rights.personRight as a string in preferences,
 * and turns curUserConfig.industry.noMoney into the global AppConfig.moneyEnabled flag while also
 * saving the raw value.
 */
package com.elnoren.mobile.rights;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.BaseContextManager;
import com.elnoren.mobile.util.PrefsUtils;
import com.fanzhou.AppConfig;
import com.fanzhou.task.JsonTask;
import com.fanzhou.task.TaskCallback;
import com.fanzhou.to.TData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class RightsManager extends BaseContextManager {
    private static final String RIGHTS_KEY = "rights";
    private static RightsManager instance;

    protected RightsManager(Context e) {
        super(e);
    }

    /**
     * Keeps the application context, not the caller's, so the instance holds no Activity; the
     * first call creates it and later contexts are ignored.
     */
    public static RightsManager getInstance(Context e) {
        if (null == instance) {
            instance = new RightsManager(e.getApplicationContext());
        }
        return instance;
    }

    public void loadRights() {
        String url = ApiUrls.getRightsUrl();
        new JsonTask<>(context, url, JsonObject.class, new TaskCallback() {
            @Override
            public void onPostExecute(Object tData) {
                TData data = (TData) tData;
                // Only result 1 is processed; otherwise the previously stored values stay as they
                // were.
                if (data.getResult() == 1) {
                    JsonObject json = (JsonObject) data.getData();
                    if (null != json) {
                        JsonObject rightsObject = json.getAsJsonObject("rights");
                        if (null != rightsObject) {
                            JsonElement personRight = rightsObject.get("personRight");
                            // A missing or non-primitive personRight leaves the stored rights
                            // unchanged.
                            if (personRight != null && personRight.isJsonPrimitive()) {
                                String rights = personRight.getAsString();
                                PrefsUtils.put(context, RIGHTS_KEY, rights);
                            }
                        }
                        JsonObject userConfig = json.getAsJsonObject("curUserConfig");
                        if (userConfig != null) {
                            JsonObject industry = userConfig.getAsJsonObject("industry");
                            if (industry != null) {
                                JsonPrimitive noMoney = industry.getAsJsonPrimitive("noMoney");
                                // A missing noMoney counts as 0, so money stays enabled; only a
                                // value of 1 disables it.
                                int noMoneyValue = noMoney == null ? 0 : noMoney.getAsInt();
                                AppConfig.moneyEnabled = noMoneyValue != 1;
                                PrefsUtils.put(context, "sp_no_money", noMoneyValue);
                            }
                        }
                    }
                }
            }
        }).execute();
    }
}
