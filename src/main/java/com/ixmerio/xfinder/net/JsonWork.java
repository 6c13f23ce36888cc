/*
 * Sends a string body as a UTF-8 HTTP POST and returns a two-element array. Index 0 holds "0" on
 * success or the name of the failure; index 1 holds the response body, read through
 * GzipResponseHandler. A static cookie store carries a session across calls. The first successful
 * call made while that store is empty supplies the client's own store, and later calls attach it
 * to their new client.
 */
package com.ixmerio.xfinder.net;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class JsonWork{
    
    public static final String Tag = "xfinder-JsonWork"; 
    /**
     * Shared by every call; it is replaced, not merged, whenever it is still empty after a
     * success.
     */
    public static BasicCookieStore cookieStore = new BasicCookieStore();
    
    public JsonWork() {
        super();
    }
    
    public static String[] postResponse(String url, String param) {
        long starttime = System.currentTimeMillis();
        // Index 1 stays null on every failure path.
        String[] result = new String[2];
        BasicHttpParams params = new BasicHttpParams();        
        // Ten seconds to connect and thirty seconds of waiting between reads.
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        HttpPost post = new HttpPost(url);
        // The response handler unwraps only a gzip content-encoding.
        post.addHeader("Accept-Encoding", "gzip, deflate");
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result[0] = "UnsupportedEncodingException";
            return result;
        }
        post.setEntity(stringEntity);
        try {
            // An empty shared store is not attached, so the new client keeps its own store and
            // collects this response's cookies there.
            if(!cookieStore.getCookies().isEmpty()){
                httpClient.setCookieStore(cookieStore);
            }
            ResponseHandler<String> responseHandler = new GzipResponseHandler();
			result[1] = httpClient.execute(post,responseHandler);
            result[0] = "0";
           // Reached only after a successful execute, so failed requests never capture cookies.
           if(cookieStore.getCookies().isEmpty()){
                cookieStore = (BasicCookieStore) httpClient.getCookieStore();
            }
            long endtime = System.currentTimeMillis();
            Log.w(Tag, "network time="+(endtime-starttime)+"ms");
        } catch (ClientProtocolException e) {
            result[0] = "ClientProtocolException";
            Log.d(Tag, "result="+result[0]+" "+e);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            // The status name is chosen by the IOException subtype; anything unlisted is reported
            // as OtherIOException.
            if(e instanceof ConnectException){
                result[0] = "ConnectException";
            }else if(e instanceof ConnectTimeoutException){
                result[0] = "ConnectTimeoutException";
            }else if(e instanceof SocketTimeoutException){
                 result[0] = "SocketTimeoutException";
            }else if(e instanceof UnknownHostException){
                result[0] = "UnknownHostException";
            }else{
                result[0] = "OtherIOException";
            }
            Log.d(Tag, "result="+result[0]+" "+e);
            return result;
        }catch(Exception e){
            e.printStackTrace();
            result[0] = "OtherException";
            Log.d(Tag, "result==="+result[0]+" "+e);
        }finally{
             // Runs on every path, including the early returns, so each call shuts down its own
             // client.
             post.abort();
             httpClient.getConnectionManager().shutdown();
        }
        return result;
    }
}
