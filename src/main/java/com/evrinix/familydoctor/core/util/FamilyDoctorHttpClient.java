/*
 * Builds Apache DefaultHttpClient instances for http and https and routes them through a WAP proxy
 * when the active mobile APN needs one. createHttpClient assembles the scheme registry, connection
 * parameters and a thread-safe connection manager, then asks getApnProxy for a proxy host.
 * setParams repeats only that proxy step on a client that already exists. getApnProxy reads the
 * active network through the application's ConnectivityManager and returns one of the two proxy
 * addresses, or null when none applies.
 */
package com.evrinix.familydoctor.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.evrinix.familydoctor.FamilyDoctorApplication;
import com.evrinix.familydoctor.utils.log.LogUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 	返回配法后的HttpClient
 *
 */
public class FamilyDoctorHttpClient {
	
	/**	移动wap代理*/
    private static final String CM_PROXY="10.0.0.172";
    /**	电信wap代理*/
    private static final String CT_PROXY="10.0.0.200";

	/**
	 * 	创建支持http/https的HttpClient，并按当前APN设置代理
	 */
	public static final DefaultHttpClient createHttpClient(){
        // Port 80 uses plain sockets and port 443 the default SSL socket factory; these are the
        // only two schemes registered.
        SchemeRegistry supportedSchemes = new SchemeRegistry();

        SocketFactory sf = PlainSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("http", sf, 80));

        SSLSocketFactory esf = SSLSocketFactory.getSocketFactory();
        supportedSchemes.register(new Scheme("https", esf, 443));

        HttpParams httpParams = createHttpParams();

        // Redirects are followed, cookies use the compatibility policy, and request bodies are
        // sent without waiting for a 100-continue reply.
        HttpClientParams.setRedirecting(httpParams, true);
        HttpClientParams.setCookiePolicy(httpParams, "compatibility");
        HttpProtocolParams.setUseExpectContinue(httpParams, false);
        
        String hostname = FamilyDoctorHttpClient.getApnProxy();
        // A null or empty host clears DEFAULT_PROXY, so requests go direct; otherwise every
        // request from this client goes through the proxy on port 80.
        if(!TextUtils.isEmpty(hostname)) {
        	HttpHost proxy = new HttpHost(hostname,80);
        	httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        } else {
        	httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
        }

        // The thread-safe manager lets one client serve requests from several threads at once.
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);

        DefaultHttpClient httpClient = new DefaultHttpClient(ccm, httpParams);
        return httpClient;
	}
	
	/**
	 * Re-reads the APN proxy into the client's existing params, so a reused client follows a
	 * network change without being rebuilt.
	 */
	public static final DefaultHttpClient setParams(DefaultHttpClient httpClient) {
		HttpParams httpParams = httpClient.getParams();
		String hostname = FamilyDoctorHttpClient.getApnProxy();
		if(!TextUtils.isEmpty(hostname)) {
        	HttpHost proxy = new HttpHost(hostname,80);
        	httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        } else {
        	httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, null);
        }
		httpClient.setParams(httpParams);
		return httpClient;
	}

	private static final HttpParams createHttpParams()
    {
        HttpParams params = new BasicHttpParams();
        // With stale checking off, pooled connections are reused without a check first; sockets
        // use an 8192-byte buffer.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }
	
	/**
	 * 	得到当前连接(CMWAP,CTWAP)的代理IP
	 */
	private static String getApnProxy(){
		String proxy = null;
		ConnectivityManager conn = (ConnectivityManager)FamilyDoctorApplication.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
            return proxy;
         }
		NetworkInfo info = conn.getActiveNetworkInfo();
		if( info != null ){
            String type = info.getTypeName();
            // Only a mobile network with a non-null APN name can yield a proxy, so Wi-Fi, no
            // active network or an unlisted APN all give null. Names are compared
            // case-insensitively: three map to CM_PROXY and one maps to CT_PROXY.
            if ("mobile".equalsIgnoreCase(type)) {
        	   String apn = info.getExtraInfo();
        	   if (apn != null){
        		   LogUtils.d("apn", apn);
        		   if("cmwap".equalsIgnoreCase(apn)){
        			   proxy = CM_PROXY;
        		   }else if("3gwap".equalsIgnoreCase(apn)){
        			   proxy = CM_PROXY;
        		   }else if("uniwap".equalsIgnoreCase(apn)){
        			   proxy = CM_PROXY;
        		   }else if("ctwap".equalsIgnoreCase(apn)){
        			   proxy = CT_PROXY;
        		   }
        	   }
           }		   
		}
		return proxy;
	}
	

}
