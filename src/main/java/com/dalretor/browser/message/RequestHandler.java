/*
 * Sends each Package on a background executor, using GET or POST by its type, and always asks
 * packageHandler for the next package once a request ends. That happens whether the response is
 * good, contains "error" or throws. The response text is only checked for "error" and is not
 * passed on.
 */
package com.dalretor.browser.message;

import android.content.Context;

import com.dalretor.browser.manager.Constants;
import com.dalretor.browser.utilitys.UrlHttpUtil;

import java.net.URLEncoder;

public class RequestHandler implements IRequestHandler{
    private  static Context context;	
	private  IPackageHandler packageHandler;
	private CustomScheduledExecutor scheduledExecutor;
	
	public RequestHandler(IPackageHandler pkghdl,Context ctx) {		 
		checkExecutor();		 
		context = ctx;
		packageHandler = pkghdl;		 
		scheduledExecutor = new CustomScheduledExecutor("RequestHandler");
	}

	@Override
	public void sendPackage(final Package pkg) {
		scheduledExecutor.submit(new Runnable() {
                @Override public void run() {
                        sendInternal(pkg);
		}
		});
	}

	private void checkExecutor() {
		if (scheduledExecutor != null) {
			try {
				scheduledExecutor.shutdownNow();
			} catch (SecurityException e) {
				// nothing to do here
			}
		}
	}

	private void sendInternal(Package pkg) {
	        try {
		String rsp=requestDoing(pkg); 
	   	// Any response containing "error" anywhere counts as failed; a null response throws here
	   	// and reaches the catch, which also moves on.
	   	if(rsp.contains("error")){	//uncorrect request
	            packageHandler.sendNextPackage();
	        } else{
					//correct request
	            requestFinished(rsp);
	        }
	        } catch (Exception e) {		
       		packageHandler.sendNextPackage();
		}
	}

        private void requestFinished(String response){ 
         	packageHandler.sendNextPackage(); 
	}

	//request methods
 	private String requestGet(Package pkg){
 	    StringBuffer req = new StringBuffer(); 	    
            req.append(Constants.getBaseUrl(pkg.getType()));
            req.append(pkg.getPath());            
	    // Only the parameter string is URL-encoded; the base URL and path are appended as they
	    // are.
	    req.append(URLEncoder.encode(pkg.getParametersExtr()));  	    
	    return UrlHttpUtil.get(req.toString());
	}
	private String requestPost(Package pkg){
 	    StringBuffer req = new StringBuffer(); 	    
            req.append(Constants.getBaseUrl(pkg.getType()));
            req.append(pkg.getPath());  
	    // For POST the parameters go to UrlHttpUtil.post apart from the URL and are not encoded
	    // here.
	    return UrlHttpUtil.post(req.toString(),pkg.getParametersExtr());
	}

  	 
 	private String requestDoing(Package pkg){
 	    // Type 1 means GET and type 2 means POST; any other value falls back to GET.
 	    if(pkg.getType()==1){	
 	    	return  requestGet(pkg);
	    }
 	    else if(pkg.getType()==2){	
	    	return requestPost(pkg);
	    } 
	    else {
	    	return requestGet(pkg);
	    }
	    
	}

}
