package com.fanzhou.to;

/**
 * A server reply that carries one object: result 1 for success, the object, and a message.
 */
public class TData<T> {

    private int result;
    private T data;
    private String msg;

    public int getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }
}
