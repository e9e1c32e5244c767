/*
 * Builds one fresh instance of each of the 14 protocol classes for a single viewer and indexes
 * them by the name in each class's @JsProtocol. WebAppViewerFragment calls create each time it
 * loads params that allow client tools or turns those tools on. It then sends each page call to a
 * protocol through the returned map.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;

import com.elnoren.mobile.webapp.jsprotocal.AudioPlayerProtocol;
import com.elnoren.mobile.webapp.jsprotocal.AudioRecordProtocol;
import com.elnoren.mobile.webapp.jsprotocal.AudioStateProtocol;
import com.elnoren.mobile.webapp.jsprotocal.BackHomeProtocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocol;
import com.elnoren.mobile.webapp.jsprotocal.BindXuehaoProtocol;
import com.elnoren.mobile.webapp.jsprotocal.ChapterTransfer;
import com.elnoren.mobile.webapp.jsprotocal.CheckDraft;
import com.elnoren.mobile.webapp.jsprotocal.ChooseImage;
import com.elnoren.mobile.webapp.jsprotocal.CreateHomework;
import com.elnoren.mobile.webapp.jsprotocal.OpenBookDetailProtocol;
import com.elnoren.mobile.webapp.jsprotocal.OpenChooseSeat;
import com.elnoren.mobile.webapp.jsprotocal.OpenCreateTopic;
import com.elnoren.mobile.webapp.jsprotocal.WebExtraInfo;
import com.elnoren.mobile.webapp.jsprotocal.WriteNoteProtocol;
import com.fanzhou.ui.WebClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every JS protocol a page may call, each created for one viewer and found by its
 * {@link JsProtocol} name.
 */
public final class JsProtocolRegistry {

    /**
     * Used only through its static method; no instances are made.
     */
    private JsProtocolRegistry() {
    }

    /** One instance of each protocol for the viewer, by name. */
    public static Map<String, BaseJsProtocol> create(Activity activity, WebClient client) {
        // Each class must carry @JsProtocol, because the BaseJsProtocol constructor reads that
        // name through getProtocolName and would throw without it.
        BaseJsProtocol[] all = {
                new AudioPlayerProtocol(activity, client), new AudioRecordProtocol(activity, client),
                new AudioStateProtocol(activity, client), new BackHomeProtocol(activity, client),
                new BindXuehaoProtocol(activity, client), new ChapterTransfer(activity, client),
                new CheckDraft(activity, client), new ChooseImage(activity, client),
                new CreateHomework(activity, client), new OpenBookDetailProtocol(activity, client),
                new OpenChooseSeat(activity, client), new OpenCreateTopic(activity, client),
                new WebExtraInfo(activity, client), new WriteNoteProtocol(activity, client)
        };
        // A LinkedHashMap keeps this array's order, so activity results and exit notices reach the
        // protocols in that order.
        Map<String, BaseJsProtocol> protocols = new LinkedHashMap<String, BaseJsProtocol>();
        for (BaseJsProtocol protocol : all) {
            // If two classes had the same name, only the later one would stay in the map.
            protocols.put(protocol.getProtocolName(), protocol);
        }
        return protocols;
    }
}
