/*
 * Holds one lazily created manager that forwards requests to a RequestQueue for asynchronous or
 * synchronous execution, and to a MessageFetcher for message requests. Both collaborators are
 * fetched once, from the Context given to the first getInstance call. Contexts passed to later
 * calls are ignored.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.core.MessageFetcher;

/**
 * 网络业务相关的类，把请求交给{@link RequestQueue}或{@link MessageFetcher}处理，没有业务相关的逻辑
 * 
 */
class RequestManager
{
    private static final String TAG = RequestManager.class.getSimpleName();
    /**
     * 单例
     */
    private static RequestManager instance = null;

    private HttpEngine httpEngine = HttpEngine.getInstance();

    private RequestQueue networkManager;

    private MessageFetcher messageSender;

    private RequestManager(Context ctx)
    {
        networkManager = RequestQueue.getInstance(ctx);
        messageSender = MessageFetcher.getInstance(ctx);
    }

    /**
     * 获得单例，没有初始单例对象则创建（lazy loading 外部需要用到对象的时候才创建）
     */
    public static RequestManager getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new RequestManager(ctx);
        }
        return instance;
    }

    public final void initialize()
    {
        // Only empties the request queue and leaves the MessageFetcher untouched.
        networkManager.clearQueue();
    }

    public void dispatch(String tag)
    {
        // 取消tag为tag的request
        networkManager.cancelRequest(tag);
    }

    /**
     * 把对应的请求交给请求队列执行
     * 
     * @param request
     */
    protected void send(Request request)
    {
        // Null requests are dropped here, while submitRequest passes its argument on without a
        // check.
        if (request != null)
        {
            networkManager.execute(request);
        }
    }

    /**
     * 把对应的请求交给MessageFetcher处理
     * 
     * @param request
     */
    protected void submitRequest(Request request)
    {
        messageSender.requestMessages(request);
    }

    /**
     * 直接同步执行请求
     */
    public Result execute(Request request)
    {
        // Returns the queue's Result directly to the caller instead of through a callback.
        return networkManager.executeSync(request);
    }
    
}
