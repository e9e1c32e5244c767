package com.fanzhou.to;

/**
 * A server reply that carries its answer in msg: result 1 for success, else an error message.
 */
public class TMsg<T> {

    private int result;
    private T msg;
    private String errorMsg;

    public int getResult() {
        return result;
    }

    public T getMsg() {
        return msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
