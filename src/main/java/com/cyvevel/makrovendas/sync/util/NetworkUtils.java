/*
 * Connectivity helpers used by the image sync code. httpGet and httpPost send requests through
 * Apache DefaultHttpClient with fixed timeouts. They return a Reader on the response body only
 * when the status is 200 and a body is present, otherwise null. findReachableHost and
 * isHostReachable probe hosts with HttpURLConnection. isNetworkConnected and isWifiConnected read
 * the active network from ConnectivityManager, and isWifiConnected also shows alerts. The static
 * lastReader is overwritten by each successful request of either kind.
 */
package com.cyvevel.makrovendas.sync.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyvevel.makrovendas.R;
import com.cyvevel.makrovendas.util.SessionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class NetworkUtils {
	
	/**
	 * Shared by all callers and threads; holds the reader of the most recent 200 response from
	 * httpGet or httpPost.
	 */
	private static Reader lastReader = null;
	
	
	
	/**
	 * Uses an 8000 ms socket read timeout and a 3000 ms connect timeout. A response with another
	 * status, such as 404, returns null rather than throwing. The reader stays open on the
	 * response stream for the caller to consume.
	 */
	public static Reader httpGet(String url) throws UnknownHostException,IOException{
		try{
			Reader res = null;
			StatusLine status = null;
			HttpClient client = new DefaultHttpClient();
			client.getParams().setIntParameter("http.socket.timeout" , 8000);
			client.getParams().setIntParameter("http.connection.timeout", 3000);
			HttpGet get = new HttpGet(url);
			HttpResponse response = null;
			HttpEntity httpEntity = null;
			try{
				response  = client.execute(get);
				status =  response.getStatusLine();
				httpEntity  = response.getEntity();
			}catch(Exception exc)
			{throw exc;}//final try request
			
	        // status is set whenever execution reaches this check, because execute either returned
	        // a response or its exception was rethrown above.
	        if (status.getStatusCode() == 200 && httpEntity != null) {
	            InputStream inputStream = httpEntity.getContent();
	            lastReader = new InputStreamReader(inputStream);
	            res = lastReader;
            
	        }
			 
			return res;
		}catch(UnknownHostException exc){throw exc;}
		catch(IOException exc){throw exc;}
	}//final md
	
	
	/**
	 * Posts the JSON body with Basic authentication and JSON Accept and Content-type headers. It
	 * uses a 10000 ms read timeout and a 4000 ms connect timeout, and returns a reader only for
	 * status 200 with a body.
	 */
	public static Reader httpPost(String url, String json)throws UnknownHostException,IOException{
		
		try{
			Reader res = null;
			StatusLine status = null;
			HttpClient client = new DefaultHttpClient();
			client.getParams().setIntParameter("http.socket.timeout" , 10000);
			client.getParams().setIntParameter("http.connection.timeout", 4000);
			
			
			HttpResponse response = null;
			HttpEntity httpEntity = null;
			try{
				   HttpPost post = new HttpPost(url);
				   
				   String creds = SessionUtil.getWsCredentials();
				   // The credential string from SessionUtil is base64-encoded as-is for the Basic
				   // header; for example "a:b" becomes "YTpi".
				   byte[] userNPass = Base64.encodeBase64(creds.getBytes());
				   
				   post.setHeader("Authorization", "Basic " + new String(userNPass));
	               post.setEntity(new StringEntity(json));
	               
	               post.setHeader("User-Agent", "WalkingTourCreator/1.0");
	               post.setHeader("Accept", "application/json");

	               post.setHeader("Content-type", "application/json");

				response  = client.execute(post);
				status =  response.getStatusLine();
				httpEntity  = response.getEntity();
			}catch(Exception exc){throw exc;}//final try request
			
	        if (status.getStatusCode() == 200 && httpEntity != null) {
	            InputStream inputStream = httpEntity.getContent();
	            lastReader = new InputStreamReader(inputStream);
	            res = lastReader;
	        }
			 
			return res;
			
		}catch(UnknownHostException e){throw e;}
		catch(IOException e){throw e;}
		
	}//httpPost
	
	/**
	 * Opens a connection to the primary host on the port from resources, with a 1500 ms connect
	 * timeout. If that throws, it tries the secondary host the same way. It returns whichever host
	 * string connected, or null. Only the connection is checked, not any HTTP status.
	 */
	public static String findReachableHost(String primaryHost,String secondaryHost,Context c){
		
		String reachable  = null;
        HttpURLConnection connection = null;
        try{
        	connection = (HttpURLConnection) new URL ("http://"+primaryHost+c.getResources().getString(R.string.portaWs)).openConnection();
        	connection.setConnectTimeout(1500);
        	connection.connect();
        	reachable = primaryHost;
        	
        }catch (Exception e){
	        try{
	        	connection = (HttpURLConnection) new URL ("http://"+secondaryHost+c.getResources().getString(R.string.portaWs)).openConnection();
	        	connection.setConnectTimeout(1500);
	        	connection.connect();
	        	reachable  = secondaryHost;
	        	
	        }catch (Exception ex){
	        	
	        	reachable = null;
	        
	        }
        	
        }finally{
        	
        	try{ 
        		// If no connection object was created, for instance because the URL could not be
        		// built, disconnect throws here and the result is reset to null.
        		connection.disconnect();}catch(Exception e){reachable = null;}
        	
        }
                
        return reachable;
	}
	
	/**
	 * Reports true only when there is an active network and it is connected; no network at all
	 * gives false.
	 */
	public static boolean isNetworkConnected(Context context) {
		
	    ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean isConnected = (cm.getActiveNetworkInfo() != null) ? 
	    					   cm.getActiveNetworkInfo().isConnected() :
	    				      false;
	    return isConnected;
	}//isNetworkConnected
	
	/**
	 * Returns true once a connection to the full url opens within timeoutMillis. Any exception,
	 * including a malformed url, gives false.
	 */
	public static boolean isHostReachable(String url, int timeoutMillis ){
		boolean connected = false;
        HttpURLConnection connection = null;
        try{
        	connection = (HttpURLConnection) new URL (url).openConnection();
        	connection.setConnectTimeout(timeoutMillis);
        	connection.connect();
        	connected = true;
        	
        }catch (Exception e){
	       
           connected = false;
        }finally{
        	try{ 
        		connection.disconnect();}catch(Exception e){}
        }
        
        return connected;
	}
	
	public static String extractHost(String url){
		
		try{
			String [] split = url.split(":");
			if(split.length >= 2){
				return split[0].trim();
			}else{
				return  null;
       		} 
		}catch(Exception e){
			throw e;
       }
	}
	
	/**
	 * Returns true only when the active network is Wi-Fi and connected. When there is no active
	 * network or it is not Wi-Fi, it shows an alert and returns false. A null ConnectivityManager
	 * gives false without any alert.
	 */
	public static boolean isWifiConnected(Context context){
    
		boolean res = false;
    	try{
    		ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		if(cm != null){
    			NetworkInfo actNetInfo = cm.getActiveNetworkInfo(); 
    		
    			if(actNetInfo == null){
    		
    				res = false;
    				ImageFiles.showAlert("Não ha conexão a base de dados.", context);
    			}else if(actNetInfo.getType() == ConnectivityManager.TYPE_WIFI){
    				res = actNetInfo.isConnected();
    			}else{
    				res = false;
    				ImageFiles.showAlert("Conecte ao Wifi para conseguir efetuar o sincronismo de Imagem.", context);
    			}	
    		}else{
    			res = false;
    		}
    	}catch(Exception e){ 
    		res = false;
    		ImageFiles.showAlert("Ocorreu um erro de conexão.", context);
    		e.printStackTrace();
    		// After showing the alert the exception is rethrown, so callers still see the failure.
    		throw e;
    	}
		return res; 
	}
}
