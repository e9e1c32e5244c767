package com.elnoren.mobile.server;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in server's splash-ad endpoint: the ads of a unit (state "ads", each with its
 * "unitId") whose expiry is still ahead.
 */
final class AdEndpoints {

    private AdEndpoints() {
    }

    static void register(final StubServer server) {
        server.register("/doodle", new StubServer.Endpoint() {
            @Override
            public String handle(StubServer.Request request) throws Exception {
                JSONArray ads = new JSONArray();
                JSONArray all = server.state.optJSONArray("ads");
                for (int i = 0; all != null && i < all.length(); i++) {
                    JSONObject ad = all.getJSONObject(i);
                    if (ad.optString("unitId").equals(request.param("fid"))
                            && ad.optLong("expire") > System.currentTimeMillis()) {
                        ads.put(ad);
                    }
                }
                return new JSONObject().put("result", 1).put("data", new JSONObject().put("ad", ads)).toString();
            }
        });
    }
}
