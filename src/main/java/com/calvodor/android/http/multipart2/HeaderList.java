/*
 * Keeps message headers in insertion order and also indexes them by lower-cased name. Each add
 * updates both structures, getFirst reads only the index, and iteration and toString read only the
 * ordered list.
 */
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

    private final List<Header> headers = new LinkedList <Header> ();
    private final Map<String, List<Header>> headersByName = new HashMap<String, List<Header>>();

    public final void add(Header header) {
        // Lower-casing with Locale.US makes name lookups case-insensitive under any device locale.
        // A null header or header name throws NullPointerException.
        String key = header.getName().toLowerCase(Locale.US);
        List<Header> sameName = this.headersByName.get(key);
        if (sameName == null) {
            sameName = new LinkedList<Header>();
            this.headersByName.put(key, sameName);
        }
        sameName.add(header);
        this.headers.add(header);
    }

    /**
     * Headers with the same name keep the order in which they were added, so this returns the
     * earliest one, or null when no header with that name was added.
     */
    public final Header getFirst(String name) {
        String key = name.toLowerCase(Locale.US);
        List<Header> sameName = this.headersByName.get(key);
        Header first = null;
        if (sameName != null) {
            if (!sameName.isEmpty()) {
                first = sameName.get(0);
            }
        }
        return first;
    }

    public final Iterator<Header> iterator() {
        // The returned iterator is a read-only view, so calling remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(this.headers).iterator();
    }

    public final String toString() {
        return this.headers.toString();
    }
}
