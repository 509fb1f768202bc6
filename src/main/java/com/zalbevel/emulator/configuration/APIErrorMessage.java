/*
 * Holds one error message for a process. The constructor fixes the process index, size and type,
 * and starts with every display flag off and no title. Callers then switch options on (mute with
 * proxy reconnect, host retry, host switch), replace the message or title, or set the timeout to
 * 10, before reading everything back through the getters. toString puts most fields on one line
 * for logs.
 */
package com.zalbevel.emulator.configuration;

import java.io.Serializable;

public class APIErrorMessage implements Serializable {

    /**
     * Fixed so that serialized messages keep matching this class; changing it makes older
     * serialized forms fail to load.
     */
    private static final long serialVersionUID = -832951323412362620L;
	
    private String mMessage;
    /**
     * Only the process index, type and size are final; message, timeout, title and flags can
     * change after construction.
     */
    private final int mProcessIdx;
	private int mErrorId;
	private final int mType;
	private int mTimeout;
	private final int mSize;
	private String mTitle;
	private boolean mSwitchHostOrClose;
	private boolean mReconnectProxy;
	private boolean mMuteSound;
	private boolean mCloseAfterDisplay;
	private boolean mRetryConnectToHostMessage;
	private String mOKButtonText;
	private String mCancelButtonText;
	
	public APIErrorMessage(int pProcessIdx, int pSize, int pType, int pTimeout, String pMessage, int pErrorId) {
		mProcessIdx = pProcessIdx;
		mSize = pSize;
		mType = pType;
		mTimeout = pTimeout;
		mMessage = pMessage;
		mErrorId = pErrorId;
		// Every flag starts false, so a getter reports an option only after its enable method has
		// run; no method turns a flag off again.
		mCloseAfterDisplay = false;
		mSwitchHostOrClose = false;
		mRetryConnectToHostMessage = false;
		mReconnectProxy = false;
		mMuteSound = false;
		mTitle = null;
		mOKButtonText = null;
		mCancelButtonText = null;
	}
	
	public final int getErrorId()	{
		return mErrorId;
	}
	
	public final int getProcessIdx() {
		return mProcessIdx;
	}
	
	public final int getTimeout() {
		return mTimeout;
	}
	
	public final int getType() {
		return mType;
	}
	
    public final int getSize() {
    	return mSize;
    }
	
    public final String getTitle() {
    	return mTitle;
    }
    
    public final String getMessage() {
    	return mMessage;
    }
    
    public final boolean isSwitchHostOrClose() {
    	return mSwitchHostOrClose;
    }
    
    public final boolean isRetryConnectToHostMessage() {
    	return mRetryConnectToHostMessage;
    }
    
    public final boolean isReconnectProxy() {
    	return mReconnectProxy;
    }
    
    public final boolean isMuteSound() {
    	return mMuteSound;
    }
    
    public final boolean isCloseAfterDisplay() {
    	return mCloseAfterDisplay;
    }

    /**
     * Nothing queues a message for a later retry, hands it to another handler or marks it silent,
     * so every message is shown once.
     */
    public final int getRetryCount() {
    	return 0;
    }

    public final boolean isSilent() {
    	return false;
    }

    public final boolean isHandled() {
    	return false;
    }
	
    public final void setMessage(String pMessage) {
    	mMessage = pMessage;
    }
    
    /**
     * Sets both flags in one call, so muted sound always comes with a proxy reconnect.
     */
    public final void enableMuteAndProxy() {
    	mMuteSound = true;
    	mReconnectProxy = true;
    }
    
    /**
     * A host connection that failed or closed: OK connects it again, Cancel closes it.
     */
    public final void enableRetryConnectToHost() {
    	mRetryConnectToHostMessage = true;
    }
    public final void enableSwitchHostOrClose() {
    	mSwitchHostOrClose = true;
    }
    
    /**
     * Replaces whatever timeout the constructor received with 10.
     */
    public final void resetTimeout() {
    	mTimeout = 10;
    }
    
    public final void setTitle(String pTitle) {
    	mTitle = pTitle;
    }
    
    /**
     * Both button texts stay null, since the constructor clears them and no method here assigns
     * them.
     */
    public final String getOKButtonText() {
    	return mOKButtonText;
    }
    
    public final String getCancelButtonText() {
    	return mCancelButtonText;
    }

    @Override
	public final String toString() {
		// Size and button texts are left out; a null title prints as the word null.
		return "proc: " + mProcessIdx + ",type: " + mType + ",tout: " + mTimeout
		       + ",title: " + mTitle + ",errid: " + mErrorId + ",msg: " + mMessage 
		       + ",close after display: " + mCloseAfterDisplay
			   + ",switch host: " + mSwitchHostOrClose 
			   + ",mute: " + mMuteSound
			   + ",retry connect: " + mRetryConnectToHostMessage
		       + ",proxy: " + mReconnectProxy;
    }	
}
