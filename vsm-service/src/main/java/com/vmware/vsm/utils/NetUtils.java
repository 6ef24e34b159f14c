/*
 * Opens HTTP or HTTPS connections, sends form POSTs or GETs, and returns the body as a string or
 * stream, or null on a non-200 status. For HTTPS, openConnection installs a per-connection TLS
 * context whose trust manager is built from the expected thumbprint, and which offers a client
 * certificate when both certificate and key are given. Also builds HTTPS URLs and fetches a
 * server's leaf certificate through a raw TLS handshake.
 */
package com.vmware.vsm.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NetUtils {

	static class VsmHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}

	}

	private static final HostnameVerifier HOSTNAME_VERIFIER = new VsmHostnameVerifier();

	static Log _logger = LogFactory.getLog(NetUtils.class);

	/**
	 * The shorter overloads pass null certificate and key, so no client certificate is offered.
	 */
	public static String sendPostRequest(
			String req, String urlString, String thumbprint) throws IOException {
		return sendPostRequest(req, urlString, thumbprint, null, null);
	}

	public static String sendPostRequest(
			String req, String urlString, String thumbprint,
			X509Certificate clientCert, PrivateKey privateKey) throws IOException {

		HttpURLConnection urlConn;
		urlConn = openConnection(urlString, thumbprint, clientCert, privateKey);
		// The read timeout is 60000 ms, i.e. 60 seconds of waiting for response data.
		urlConn.setReadTimeout (60000);

		// POST this request
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		urlConn.setRequestMethod("POST");
		urlConn.setRequestProperty(
				"Content-Type",
				"application/x-www-form-urlencoded");
		// Request method and properties must be set before connect(); after connecting,
		// HttpURLConnection rejects changes with IllegalStateException.
		urlConn.connect();

		// Post query
		DataOutputStream printout = new DataOutputStream(urlConn.getOutputStream());
		// writeBytes writes only the low byte of each char, so req must be ASCII, which
		// URL-encoded form data is.
		printout.writeBytes(req);
		printout.flush();
		printout.close();

		// Any status other than 200, including other 2xx codes, logs the code and returns null
		// instead of a body.
		if (urlConn.getResponseCode() != 200) {
			_logger.error("Error posting HTTP request to " + urlString + ": ");
			_logger.error("Response code: " + urlConn.getResponseCode());
			return null;
		}
		InputStream is = urlConn.getInputStream();
		return StringUtils.streamToString(is);
	}

	public static InputStream openUrlStream(String url, String thumbprint)
			throws IOException {
		return openUrlStream(url, thumbprint, null, null);
	}

	public static InputStream openUrlStream(
			String url, String thumbprint,
			X509Certificate clientCert, PrivateKey privateKey)
			throws IOException {
		HttpURLConnection con;
		con = openConnection(url, thumbprint, clientCert, privateKey);
		con.setReadTimeout (60000);

		// getResponseCode connects implicitly and issues the default GET; on 200 the caller
		// receives the open stream and must close it.
		if (con.getResponseCode() != 200) {
			return null;
		}
		return con.getInputStream();
	}

	private static HttpURLConnection openConnection(
			String urlString, String thumbprint,
			X509Certificate clientCert, PrivateKey privateKey)
			throws IOException {
		URL url = new URL(urlString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Plain http URLs come back untouched; the thumbprint and client certificate apply only to
		// HTTPS.
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
			httpsConn.setHostnameVerifier(HOSTNAME_VERIFIER);
			X509TrustManager trustManager = new ThumbprintTrustManager(
					thumbprint);
			X509KeyManager clientCertManager = null;
			// A client certificate is offered only when both certificate and key are present;
			// otherwise the key manager slot stays null.
			if (clientCert != null && privateKey != null) {
				clientCertManager = new ClientCertManager(
						clientCert,
						privateKey);
			}
			SSLContext sslContext;
			try {
				sslContext = SSLContext.getInstance("TLS");
				// A fresh context is built per connection, so each call trusts against its own
				// thumbprint.
				sslContext.init(
						new X509KeyManager[] { clientCertManager },
						new X509TrustManager[] { trustManager }, null);
			} catch (NoSuchAlgorithmException nsae) {
				_logger.error("Unable to get SSL context for https protocol: "
						+ nsae.getMessage());
				return null;
			} catch (KeyManagementException e) {
				_logger.error("Exception while initializing SSL context: "
						+ e.getMessage());
				return null;
			}
			SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			httpsConn.setSSLSocketFactory(socketFactory);
		}
		return conn;
	}

	public static String getHttpsUrl(String address, int httpsPort, String path) {
		boolean isIPv6 = address.indexOf(':') != -1;
		String urlAddress = (isIPv6) ? ("[" + address + "]") : address;
		return (httpsPort == 443) ?
				"https://" + urlAddress + path :
					"https://" + urlAddress + ":" + httpsPort + path;
	}

	@SuppressWarnings("deprecation")
	public static Certificate getCertificate(String host, int port) throws IOException {
      TrustManager trm = new X509TrustManager() {
         @Override
         public X509Certificate[] getAcceptedIssuers() {
            return null;
         }
         @Override
		public void checkClientTrusted(X509Certificate[] certs, String authType) {
            // Nothing to do. Consider all clients trusted.
         }
         @Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) {
            // Nothing to do. Consider all servers trusted.
         }
      };
      try {
         SSLContext sc = SSLContext.getInstance("TLS");
         sc.init(null, new TrustManager[] {trm}, null);
         SSLSocketFactory factory = sc.getSocketFactory();
         SSLSocket socket = (SSLSocket) factory.createSocket(host, port);

         // The explicit handshake makes the peer certificates available from the session.
         socket.startHandshake();
         SSLSession session = socket.getSession();

         Certificate[] servercerts = session.getPeerCertificates();
         if (servercerts.length <= 0) {
            return null;
         }
         // Index 0 of the peer chain is the server's own certificate; any later entries are its
         // issuers.
         return servercerts[0];
      } catch (NoSuchAlgorithmException nsae) {
         _logger.error("Unable to get SSL context for https protocol: "
               + nsae.getMessage());
         return null;
      } catch (KeyManagementException e) {
         _logger.error("Exception while initializing SSL context: "
               + e.getMessage());
         return null;
      }
   }

}
