/*
 * A trust manager that accepts a server chain when either of two delegate managers accepts it,
 * trying the default one first and then the local one. Both fields must be set before a handshake.
 */
package com.obtetec.net;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

public class SslContextHelper {

	public static class UnifiedTrustManager implements X509TrustManager {
		public X509TrustManager mDefaultTrustManager;
		public X509TrustManager mLocalTrustManager;
		public X509Certificate[] mAcceptedIssuers;

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			try {
				L.msg("mDefault: 0\n");
				mDefaultTrustManager.checkServerTrusted(chain, authType);
				L.msg("mDefault: 1\n");
			} catch (Exception ex) {
				L.msg("mLocal: 0\n");
				L.msg("mLocal: ", ex);
				try {
					mLocalTrustManager.checkServerTrusted(chain, authType);
				} catch (Exception ex2) {
					throw new CertificateException(ex2.toString());
				}
				L.msg("mLocal: 1\n");
			}
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			mDefaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Returns whatever array was assigned, which may be null.
			return mAcceptedIssuers;
		}
	}
}
