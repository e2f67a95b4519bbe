/*
 * Base for the web models: it holds a Context that must not be null, plus an optional request
 * entity that requestCancel can flag.
 */
package com.epson.pulsenseview.application;

import android.content.Context;

import com.epson.pulsenseview.entity.webrequest.WebRequestEntity;
import com.epson.pulsenseview.exception.InvalidArgumentException;

public abstract class BaseAppModel {
    /**
     * Only setWebRequest fills this field; requestCancel reads it.
     */
    private WebRequestEntity webRequest;
    private final Context context;
    
    public WebRequestEntity getWebRequest() {
        return webRequest;
    }
    
    public void setWebRequest(WebRequestEntity webRequest) {
        this.webRequest = webRequest;
    }
    
    /**
     * Cancels by setting a flag on the entity, not by stopping a thread. Does nothing if no
     * request was stored.
     */
    public void requestCancel() {
        if (this.getWebRequest() != null) {
            this.getWebRequest().setCancelFlag(true);
        }
        
    }
    
    public BaseAppModel(Context context) {
        if (context == null) {
            throw new InvalidArgumentException("argument:activity was null");
        }
        this.context = context;
    }
    
    public final Context getContext() {
        return context;
    }
    
    
    
}
