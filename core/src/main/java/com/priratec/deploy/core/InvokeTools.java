/*
 * Static helpers for blocking HTTP calls through two pooled Apache HttpClient instances built once
 * in a static initializer. One client serves https URLs using a TLS context limited to TLS 1.2 and
 * 1.3 with default hostname checking; the other uses a default connection manager. Each call
 * returns the whole response body as a string, decoded as UTF-8 unless the response declares
 * another charset. The response is then closed so its connection returns to the pool.
 */
package com.priratec.deploy.core;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class InvokeTools {
	private static CloseableHttpClient httpsClient;
	private static CloseableHttpClient httpClient;
	static {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Certificate checks go through XOMSX509TrustManager, and a SecureRandom supplies key
			// material.
			sslContext.init(null, new TrustManager[] { new XOMSX509TrustManager() }, new SecureRandom());
			SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
					sslContext, new String[] {"TLSv1.2", "TLSv1.3"}, null,
					SSLConnectionSocketFactory.getDefaultHostnameVerifier());
			Registry<ConnectionSocketFactory> r = RegistryBuilder
					.<ConnectionSocketFactory>create().register("https", sslsf).build();
			PoolingHttpClientConnectionManager cm = new PoolingHttpClientConnectionManager(r);
			// Allows at most 500 connections in total and 100 to any one route.
			cm.setMaxTotal(500);
			cm.setDefaultMaxPerRoute(100);
			httpsClient = HttpClients.custom().setConnectionManager(cm).build();
			cm = new PoolingHttpClientConnectionManager();
			cm.setMaxTotal(500);
			cm.setDefaultMaxPerRoute(100);
			httpClient = HttpClients.custom().setConnectionManager(cm).build();
		} catch (Throwable e) {
			// ignore
		}
	}
	
	/**
	 * Splits queryString on "&" and each pair at its first "=", so "a=1&b=x=y&flag" becomes a=1,
	 * b=x=y and flag="". Empty tokens are skipped, and a null queryString posts an empty form.
	 * This overload always uses httpClient, whatever the URL's scheme.
	 */
	public static final String httpPostInvoke(String url, String queryString)
			throws Throwable {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		if (queryString != null) {
			String[] namevalues = StringUtils.split(queryString, "&");
			for (String namevalue : namevalues) {
				formParams.add(new BasicNameValuePair(StringUtils.substringBefore(namevalue, "="), StringUtils.substringAfter(namevalue, "=")));
			}
		}
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new UrlEncodedFormEntity(formParams, Consts.UTF_8));
		CloseableHttpResponse response = httpClient.execute(httpPost);
		try {
			return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
		} finally {
			// Closing the response releases its connection back to the pool.
			response.close();
		}
	}

	public static final String httpGetInvoke(String url) throws Throwable {
		HttpGet get = new HttpGet(url);
		CloseableHttpResponse response = getHttpClient(url).execute(get);
		try {
			return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
		} finally {
			response.close();
		}
	}

	/**
	 * The charset is added to the given type, so "application/json" is sent as "application/json;
	 * charset=UTF-8".
	 */
	public static final String httpPostInvoke(String url, String body,
			String contentType) throws Throwable {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new StringEntity(body, ContentType.create(contentType, Consts.UTF_8)));
		CloseableHttpResponse response = getHttpClient(url).execute(httpPost);
		try {
			return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
		} finally {
			response.close();
		}
	}

	private final static CloseableHttpClient getHttpClient(String url) {
		if (url.startsWith("https://")) {
			return httpsClient;
		} else {
			return httpClient;
		}
	}
}
