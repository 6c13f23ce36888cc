/*
 * Reads an Apache HTTP response body fully into a UTF-8 string. It first unwraps the body with
 * GZIP when a content-encoding header says gzip, so it pairs with requests that ask for compressed
 * replies.
 */
package com.ixmerio.xfinder.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;

public class GzipResponseHandler implements ResponseHandler<String>{
	
	@Override
	public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
		boolean isZip = false;
		Header[] h = response.getHeaders("content-encoding");
		for (int i = 0; i < h.length; i++) {
			// The match is exact and case-sensitive, so any other header value leaves the body
			// read as plain bytes.
			if(h[i].getValue().equals("gzip")){
				isZip = true;
				break;
			}
		}
		InputStream is = response.getEntity().getContent();
		byte[] buffer = new byte[1024];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int temp;
		if(isZip){
		    
            GZIPInputStream gzin = new GZIPInputStream(is);
            while((temp = gzin.read(buffer)) != -1){
                baos.write(buffer,0, temp);
            }
            gzin.close();
		}else{
            while((temp = is.read(buffer)) != -1){
                baos.write(buffer,0, temp);
            }
            is.close();
		}
		// UTF-8 is applied regardless of any charset the response declares.
		return baos.toString("UTF-8");
	}

}
