package com.fanzhou.to;

/**
 * A server reply that carries a list.
 */
public class TDataList<T> extends TData<TList<T>> {
}
