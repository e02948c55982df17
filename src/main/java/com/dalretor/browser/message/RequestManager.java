/*
 * Builds home and search request URLs from packages made by PackageBuilder and hands them to the
 * shared RequestResult. Its own listeners pass the replies on to the one RequestListener given by
 * the latest call. The URL is the base URL for the package type, then the path, then the
 * URL-encoded parameters. cancelSearch does not stop the request; it marks the next search reply
 * to be dropped.
 */
package com.dalretor.browser.message;

import android.content.Context;

import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.utilitys.LogUtil;

import java.net.URLEncoder;

public class RequestManager {
    public interface RequestListener<T> {
        void onHomeMsgResponse(T response);
	void onSearchResponse(T response);
    }

    private static RequestManager mInstance=null;
    private static Context mContext =null; //上下文Context

    private RequestListener mRequestListener=null;
    /**
     * Set by cancelSearch and cleared by the next search reply, which it suppresses; if no reply
     * comes, the flag stays set and drops a later search's reply.
     */
    private boolean cancel = false;
    private String key = null;

    /**
     * Home replies are forwarded whenever a listener is set; they are never suppressed.
     */
    private RequestResult.Listener mHomeListener = new RequestResult.Listener<String>() {
        @Override
        public void onResponse(String response) { 
            if(mRequestListener!=null){
                  mRequestListener.onHomeMsgResponse(response);
             }
        }
    };
    private RequestResult.Listener mSearchListener = new RequestResult.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if(mRequestListener!=null){
            	LogUtil.d("mSearchListener response->"+response);
		if(!cancel){
                  mRequestListener.onSearchResponse(response);
                  // key is cleared only when a reply is delivered, so after a dropped reply it
                  // still holds the cancelled query.
                  key = null;
                }
                cancel = false;
             }            
        }
    };

    public RequestManager(Context ctx) {
        mContext = ctx;
    }

    /**
     * ctx is used only when the instance is first created; the static mContext is overwritten by
     * each constructor call.
     */
    public static RequestManager getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new RequestManager(ctx);
        }

        return mInstance;
    }

	//get data
	public void getHomeData(RequestListener listener){        
		PackageBuilder pkgBuilder = new PackageBuilder(mContext);
		Package pkg =pkgBuilder.buildHomePackage();
		StringBuffer req = new StringBuffer();
        	req.append(Constants.getBaseUrl(pkg.getType()));
            	req.append(pkg.getPath());
		req.append(URLEncoder.encode(pkg.getParametersExtr()));        	
        	LogUtil.d("getHomeMessage req->"+req.toString() );
        
        	// Home and search share this field, so whichever caller asked last receives both kinds
        	// of reply.
        	mRequestListener=listener; 
        	RequestResult.getInstance(mContext).getHome(req.toString(),mHomeListener); 
        
    
    }

	public void getSearchData(String key,RequestListener listener){
                this.key = key;	
		PackageBuilder pkgBuilder = new PackageBuilder(mContext);
		Package pkg =pkgBuilder.buildSearchPackage(key);
		StringBuffer req = new StringBuffer();	        		    
	    	req.append(Constants.getBaseUrl(pkg.getType()));
	        req.append(pkg.getPath());
		req.append(URLEncoder.encode(pkg.getParametersExtr()));    	    
		LogUtil.d("getSearchMessage req->"+req.toString() );
		mRequestListener=listener; 
		RequestResult.getInstance(mContext).getSearch(req.toString(),mSearchListener);   
    
	}
    
        public void cancelSearch(){
                cancel = true;
        }
 }
