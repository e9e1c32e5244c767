package com.calvodor.sdkbase;

/**
 * The outcome of a {@link Request}: the result code (0 success, 1 network failure, 2 protocol
 * failure, 3 unreadable reply, 4 not found, 5 timeout, else the server's own code), the
 * server's JSON result and the request's values echoed back.
 */
public class Result {

    public final int type;
    private int resultCode;
    private String jsonResult;
    public String requesterId;
    public int arg0;
    public int arg1;
    public Object obj;

    public Result(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getJsonResult() {
        return jsonResult;
    }

    public void setJsonResult(String jsonResult) {
        this.jsonResult = jsonResult;
    }
}
