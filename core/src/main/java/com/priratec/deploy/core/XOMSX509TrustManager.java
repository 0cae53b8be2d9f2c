/*
 * Delegates certificate checks to the JDK's default X509 trust manager. Client checks, server
 * checks and accepted-issuer queries all pass straight through, so only certificates that chain to
 * the default trust store are accepted.
 */
package com.priratec.deploy.core;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 按JDK默认的受信证书校验证书，供InvokeTools访问HTTPS服务
 */
public class XOMSX509TrustManager implements X509TrustManager {
	private final X509TrustManager trustManager;

	public XOMSX509TrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the JVM's default trust store, which is why the
		// self-signed test server fails the handshake.
		factory.init((KeyStore) null);
		// Keeps the first manager the factory returns; the cast assumes it is an X509TrustManager,
		// as it is for the JDK's default algorithm.
		trustManager = (X509TrustManager) factory.getTrustManagers()[0];
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkClientTrusted(chain, authType);
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		trustManager.checkServerTrusted(chain, authType);
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustManager.getAcceptedIssuers();
	}
}
