/*
 * Runs at most one home GET and one search GET per executor field, each on its own
 * CustomScheduledExecutor. The reply is passed through mRequestHandler so the listener runs on
 * that handler's thread. A new request of the same kind shuts down the previous executor before
 * replacing it. When DeviceInfo reports no network, nothing is sent and no listener is called.
 * Exceptions during a request are only logged, so that caller also gets no reply.
 */
package com.dalretor.browser.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalretor.browser.utilitys.DeviceInfo;
import com.dalretor.browser.utilitys.LogUtil;
import com.dalretor.browser.utilitys.UrlHttpUtil;

public class RequestResult {
    public interface Listener<T> {
        void onResponse(T response);
    } 

    private static final int REQ_HOME_SUCCESS   = 1;  
    private static final int REQ_SEARCH_SUCCESS = 2;
 
    private static RequestResult mInstance=null;
    private static Context mContext =null; //上下文Context
    /**
     * Each kind keeps only the latest listener; a reply from an earlier request goes to whichever
     * listener is stored when it arrives.
     */
    private RequestResult.Listener mHomeListener=null; 
    private RequestResult.Listener mSearchListener=null;  
    private CustomScheduledExecutor mHomeExecutor;  
    private CustomScheduledExecutor mSearchExecutor;  
    private  String mHomeUrl = null;
    private  String mSearchUrl = null;
    /**
     * Set true just before the blocking GET and false after it; if the GET throws, the flag stays
     * true.
     */
    private Boolean mHomeGeting = false;
    private Boolean mSearchGeting = false;
    

    public RequestResult(Context ctx) {
        mContext = ctx; 
    } 
	
    /**
     * The instance is created on first use, and ctx is ignored on later calls.
     */
    public static RequestResult getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new RequestResult(ctx);
        } 		
        return mInstance;
    }
    
	public void getHome(String path,RequestResult.Listener listener){
	   if(DeviceInfo.isNetOn(mContext)){ 
	        mHomeUrl = path;
	        mHomeListener = listener; 
	        if (mHomeExecutor != null) {
	            try {
	                    mHomeExecutor.shutdownNow();
	            } catch (SecurityException e) {
	                    // nothing to do here
	            }
	        } 
	        mHomeExecutor = new CustomScheduledExecutor("HomeExecutor");
	        mHomeExecutor.submit(
	            new Runnable() {
		        @Override 
		        public void run() { 
		           // The runnable reads the field when it runs, so a later getHome that changed
		           // mHomeUrl in between changes which URL this task fetches.
		           sendHomeReq(mHomeUrl);
		        }
		    }
	        );
	    }
	} 
 	public void getSearch(final String path,RequestResult.Listener listener){
	   if(DeviceInfo.isNetOn(mContext)){
	        mSearchUrl = path;
	        mSearchListener = listener; 
	        if (mSearchExecutor != null) {
		    try {
		        	mSearchExecutor.shutdownNow();
		    } catch (SecurityException e) {
		            	// nothing to do here
		    }
	        } 
	        mSearchExecutor = new CustomScheduledExecutor("SearchExecutor");
	        mSearchExecutor.submit(
	            new Runnable() {
		        @Override 
		        public void run() { 
		            sendSearchReq(mSearchUrl); 
		        }
		    }
	        );
	    }
	}
	
	/**
	 * The listener is kept, so a reply already posted to the handler is still delivered.
	 */
	public void cancelSearch(){
		if (mSearchExecutor != null) {
	            try {
	                    mSearchExecutor.shutdownNow();
	            } catch (SecurityException e) {
	                    // nothing to do here
	            }
	        } 
	}
    
	private void sendHomeReq(String url) {
    	try{
            	mHomeGeting = true;    		
        	String result = UrlHttpUtil.get(url);	
        	mHomeGeting = false;
        	LogUtil.d("sendHomeReq result="+result);
        
        	// The result goes through the handler so the listener runs on the handler's thread
        	// rather than the executor thread.
        	Message message = Message.obtain(mRequestHandler, REQ_HOME_SUCCESS);
        	message.obj =result;
        	mRequestHandler.sendMessage(message); 
    	}catch (Exception e){
    	    	LogUtil.d("sendHomeReq Exception="+e.toString());
    	}
    }
	
	private void sendSearchReq(String url) {
                try{
             		mSearchGeting = true;
		        String result = UrlHttpUtil.get(url);
		        mSearchGeting = false;
		        Message message = Message.obtain(mRequestHandler, REQ_SEARCH_SUCCESS);
		        message.obj =result;
		        mRequestHandler.sendMessage(message); 
                } catch(Exception e){
		    	LogUtil.d("sendSearchReq Exception="+e.toString());
                }
	}
        
    /**
     * A Handler built without a Looper binds to the Looper of the thread that creates it, here the
     * thread that first calls getInstance, and throws if that thread has none.
     */
    private Handler mRequestHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) { 
		 if (msg.what == REQ_HOME_SUCCESS) {
		    if (mHomeListener != null) { 
		        mHomeListener.onResponse(msg.obj);
		    }                
		    // The field is cleared after delivery, so the next getHome finds null and shuts
		    // nothing down.
		    mHomeExecutor = null;
		 } else if (msg.what == REQ_SEARCH_SUCCESS) {
		    if (mSearchListener != null) { 
		        mSearchListener.onResponse(msg.obj);
		    }                
		    mSearchExecutor = null;
		 }
	    }
    };
 

}
