package com.elnoren.mobile.note.bean;

import com.fanzhou.to.TData;

/**
 * The server's reply with a note list and its shared folders.
 */
public class TShareNoteDataList extends TData<TShareNoteList> {
}
