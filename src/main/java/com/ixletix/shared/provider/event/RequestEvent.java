/*
 * Describes one stage of a request, from START to END, for a given request class and id, with an
 * optional message, response code and payload. The enum values name the stages, and toString
 * renders the event as JSON.
 */
package com.ixletix.shared.provider.event;

import com.google.gson.Gson;

public class RequestEvent {

    public enum Event{
        START,
        SUCCEED,
        ERROR,
        TIMEOUT,
        END,
        PAUSE
    }

    private Object data;
    private long mRequestId;
    private transient Class<?>    mRequestClass;
    private Event       mEvent;
    private String      mMessage;
    private int         mResponseCode;
    private int         mResponseType;

    /**
     * Response code and type start at -1 and the message starts empty. The -1 written to
     * mRequestId is replaced at once by reqId.
     */
    public RequestEvent(Class<?> cls, long reqId, Event evt){

        mResponseCode   = -1;
        mResponseType   = -1;
        mRequestId  = -1;
        mMessage    = "";
        mRequestClass = cls;
        mRequestId = reqId;
        mEvent = evt;
    }

    public long getRequestId(){
        return mRequestId;
    }

    public Class<?> getRequestClass(){
        return mRequestClass;
    }

    public Event getRequestEvent() { return mEvent ;}

    public void setMessage(String msg){
        mMessage = msg;
    }

    public String getMessage(){
        return mMessage;
    }

    public void setResponseCode(int code){ mResponseCode = code; }

    public int getResponseCode(){ return mResponseCode; }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this. data = data;
    }

    /**
     * Builds a new Gson on each call and serializes this instance's fields, including data but not
     * the request class, with RequestEvent as the declared type.
     */
    @Override
    public String toString(){
        Gson gson = new Gson();
        return gson.toJson(this, RequestEvent.class);
    }
}
