package com.calvodor.android.http.multipart2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 文本的消息头信息
 */
public final class HeaderList implements Iterable<Header> {

    /**
     * Keeps every header in insertion order, duplicates included. A second map, keyed by
     * lower-cased name, makes lookups ignore case. Locale.US keeps those keys independent of the
     * device locale.
     */
    private final List<Header> headers = new LinkedList <Header> ();
    private final Map<String, List<Header>> headersByName = new HashMap<String, List<Header>>();

    public final void add(Header header) {
        String str1 = header.getName();
        String key = str1.toLowerCase(Locale.US);
        List<Header> localList = (List<Header>) this.headersByName.get(key);
        if (localList == null) {
            localList = new LinkedList<Header>();
            this.headersByName.put(key, localList);
        }
        localList.add(header);
        this.headers.add(header);
    }

    public final Header getFirst(String str1) {
        // Returns the earliest added header with this name, or null if there is none.
        String key = str1.toLowerCase(Locale.US);
        List localList = (List) this.headersByName.get(key);
        Header localObject = null;
        if (localList != null) {
            boolean bool1 = localList.isEmpty();
            localObject = null;
            if (!bool1) {
                localObject = (Header) localList.get(0);
            }
        }
        return localObject;
    }

    public final Iterator<Header> iterator() {
        List<Header> localList = this.headers;
        // Read-only view: removing through the iterator throws instead of leaving the name index
        // out of step.
        List localList2 = Collections.unmodifiableList(localList);
        return localList2.iterator();
    }

    public final String toString() {
        return this.headers.toString();
    }
}
