/*
 * Singleton that relays user-defined messages from RKCloud to the app and forwards HTTP thread
 * results to a ResultListener. Setting a user-defined callback also registers this object with
 * RKCloud. After that, each received batch is copied, parsed and filtered in processReceivedMsgs.
 * A single matching message goes to onReceivedUserDefinedMsg as separate fields, while several are
 * packed into one JSON array string for onReceivedUserDefinedMsgs.
 */
package com.calvodor.sdkbase.http;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.core.BaseMessage;
import com.calvodor.sdkbase.core.PpmMessage;
import com.calvodor.sdkbase.interfaces.RKCloudReceivedUserDefinedMsgCallBack;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理用户自定义消息
 * 
 */
public class UserMessageDispatcher implements HttpCallback, RKCloud.MessageCallBack
{
    private final static String TAG = UserMessageDispatcher.class.getSimpleName();
    
    private static UserMessageDispatcher instance;
    
    private RKCloudReceivedUserDefinedMsgCallBack userDefinedMsgCallBack;
    
    private ResultListener resultListener;
    
    private UserMessageDispatcher()
    {
        
    }
    
    public static UserMessageDispatcher getInstance()
    {
        if (null == instance)
        {
            instance = new UserMessageDispatcher();
        }
        return instance;
    }
    
    public void setResultListener(ResultListener resultListener)
    {
        this.resultListener = resultListener;
    }
    
    public void setUserDefinedMsgCallBack(RKCloudReceivedUserDefinedMsgCallBack userDefinedMsgCallBack)
    {
        this.userDefinedMsgCallBack = userDefinedMsgCallBack;
        // This object registers with RKCloud only here, so setting a callback is what connects it
        // to incoming messages.
        RKCloud.setMessageCallBack(0, this);
    }
    
    @Override
    public void onThreadResponse(Result result)
    {
        // Requires setResultListener to have been called first, because resultListener is used
        // without a null check.
        resultListener.onResult(result);
    }
    
    @Override
    public void onThreadProgress(Progress progress)
    {
        
    }
    
    @Override
    public void onMessageReceive(ArrayList<String> txtMsgList)
    {
        if (txtMsgList != null && txtMsgList.size() > 0)
        {
            // 复制消息列表后处理，并回调给调用者
            List<String> receivedMsgList = new ArrayList<String>();
            // The copy keeps processing independent of later changes to the list RKCloud passed
            // in.
            receivedMsgList.addAll(txtMsgList);
            processReceivedMsgs(receivedMsgList);
        }
    }
    
    /**
     * Synchronized, so batches arriving on different threads are parsed and delivered one at a
     * time.
     */
    private synchronized void processReceivedMsgs(final List<String> receivedMsgList)
    {
        
        if (0 == receivedMsgList.size())
        {
            // 没有消息
            return;
        }
        
        RKCloudLog.d(TAG, "processReceivedMsgs()--start");
        
        List<PpmMessage> udMsgList = new ArrayList<PpmMessage>(receivedMsgList.size());
        BaseMessage baseMsg;
        for (String msgStr : receivedMsgList)
        {
            baseMsg = BaseMessage.parse(msgStr);
            // Keeps only parsed messages whose getType() equals the literal compared here and
            // casts them to PpmMessage. Null parse results are skipped.
            if (baseMsg != null && "".equals(baseMsg.getType()))
            {
                udMsgList.add((PpmMessage)baseMsg);
            }
        }
        if (udMsgList.size() > 0)
        {
            // With one match, the callback gets sender, content and time directly. If no callback
            // is set, the message is dropped.
            if (1 == udMsgList.size())
            {
                if (null != userDefinedMsgCallBack)
                {
                    PpmMessage msgInfo = udMsgList.get(0);
                    
                    userDefinedMsgCallBack.onReceivedUserDefinedMsg(msgInfo.sender, msgInfo.content, msgInfo.time);
                }
            }
            else
            {
                JSONObject jsonObject = null;
                JSONArray jsonArray = new JSONArray();
                // Each message becomes an object with "sender", "content" and "time", so three
                // matches give a three-element array. A JSONException is logged and skips only
                // that message.
                for (PpmMessage msgInfo : udMsgList)
                {
                    try
                    {
                        jsonObject = new JSONObject();
                        jsonObject.put("sender", msgInfo.sender);
                        jsonObject.put("content", msgInfo.content);
                        jsonObject.put("time", msgInfo.time);
                        
                        jsonArray.put(jsonObject);
                    }
                    catch (JSONException e)
                    {
                        RKCloudLog.e(TAG, "processReceivedMsgs()--create json array error, info=" + e.getMessage(), e);
                    }
                }
                // The array is built even when no callback is set, and is then discarded.
                if (null != userDefinedMsgCallBack)
                {
                    
                    userDefinedMsgCallBack.onReceivedUserDefinedMsgs(jsonArray.toString());
                }
            }
        }
    }
    
    public interface ResultListener
    {
        public void onResult(Result result);
    }
}
