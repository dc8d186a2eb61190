/*
 * Sends HTTP POST, GET and PUT requests through one shared Apache DefaultHttpClient. Each public
 * method first checks for a connected network, then delegates to a private helper that copies the
 * caller's headers, optionally adds a Bearer token from DFSharedPreferences, and runs the request
 * through execute(), which releases the previous response body. Every library failure is turned
 * into a DFException. A 200 passes, and a 401 sets the fetch_fresh_token flag but still returns
 * the response; only POST throws on other statuses. logToFile traces each step, and proxy settings
 * from setProxy apply to every later request.
 */
package com.fenneria.android.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.auth.params.AuthPNames;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RESTAPIClientHelper {

	/**
	 * Each helper compares the status code against these two values; any other code takes the
	 * helper's fallback path.
	 */
	private final int RESPONSE_CODE_SUCCESS = 200;
	private final int RESPONSE_CODE_UNAUTHORIZED = 401;

	/**
	 * Used only to look up the connectivity service in isDataNetworkAvailable.
	 */
	private Context ctx = null;

	/**
	 * Created once in the constructor and reused by every request, so proxy, credentials and auth
	 * preferences set by setProxy persist across calls.
	 */
	private DefaultHttpClient httpClient = null;

	private DFSharedPreferences dfSharedPreferences = null;

	/**
	 * Folder under the external storage root that holds both the logging marker file and the
	 * per-tag log files.
	 */
	private static String EXTERNAL_FOLDER = "bluefactorLogs";

	/**
	 * Cached across all calls and instances because it is static, so later log lines reuse the
	 * same File object.
	 */
	private static File logFile = null;
	private static File enableLoggingFile = null;

	static {
		// The marker path is fixed at class load, but logToFile checks whether the file exists on
		// every call, so logging can be switched on or off at runtime by creating or deleting it.
		enableLoggingFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + EXTERNAL_FOLDER + File.separator
				+ "enableLogging.df");
	}

	/**
	 * The last response. A body left unread holds the client's one connection, so it is released
	 * before the next request, as the platform's HTTP client does.
	 */
	private HttpResponse lastResponse = null;

	/**
	 * Consuming the old entity reads and closes its stream and ignores IO errors. A caller must
	 * therefore finish reading a returned response before issuing the next request through this
	 * helper, because that body is discarded.
	 */
	private HttpResponse execute(HttpUriRequest request) throws IOException {
		if (lastResponse != null) {
			EntityUtils.consumeQuietly(lastResponse.getEntity());
		}
		lastResponse = httpClient.execute(request);
		return lastResponse;
	}

	/**
	 * Reads no preference values yet; the token is fetched per request, so a token stored later is
	 * still picked up.
	 */
	protected RESTAPIClientHelper(Context aCtx) {
		ctx = aCtx;
		httpClient = new DefaultHttpClient();
		dfSharedPreferences = DFSharedPreferences.getInstance(aCtx);
	}

	/**
	 * setProxy
	 * 
	 * This method sets the proxy address and port for specific devices.
	 * 
	 */
	boolean setProxy(String aProxyHost,int aProxyPort,String aUsername,String aPassword) {
		boolean returnVal = false;
		// The brand is lower-cased before comparing, so "Generic" matches too. On any other brand
		// nothing is configured and false is returned.
		if ("generic".equals(Build.BRAND.toLowerCase())) {
			logToFile("fenneRia", "Setting Proxy...");
			((AbstractHttpClient) httpClient).getCredentialsProvider()
			.setCredentials(
					new AuthScope(aProxyHost,aProxyPort),
							new UsernamePasswordCredentials(aUsername, aPassword));
			// Set as the client's default route, so every later request from this helper goes
			// through the proxy.
			HttpHost proxy = new HttpHost(aProxyHost, aProxyPort);
			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					proxy);
			List<String> authpref = new ArrayList<String>();
			// NTLM is tried before DIGEST when the proxy asks for authentication.
			authpref.add(AuthPolicy.NTLM);
			authpref.add(AuthPolicy.DIGEST);
			httpClient.getParams().setParameter(AuthPNames.PROXY_AUTH_PREF,authpref);
			// True only when the credentials, route and auth preference were all applied above.
			returnVal = true;

		}
		return returnVal;
	}

	/**
	 * httpPost
	 * 
	 * This method is used to make a HTTP post request specifically for our
	 * server using the Bearer Token received during authentication.
	 * 
	 * @param aUrl
	 *            URL for HTTP request
	 * @param aBody
	 *            Body for HTTP request
	 */
	public HttpResponse httpPost(String aUrl,ArrayList<NameValuePair> aHeaderParams,
			Object aBody, boolean aIsAuthenticated) throws DFException {

		// Checked before any request object is built, so an offline device gets a DFException
		// without a connection attempt.
		if(!isDataNetworkAvailable()) {
			logToFile("fenneRia", "No data network available");
			throw new DFException("No data network available");
		}

		logToFile("fenneRia", "Network available, calling httpPostHelper()");

		// Only DFException needs catching here because the helper converts every other exception
		// into one. It is logged and rethrown unchanged.
		try {
	    	return httpPostHelper(aUrl, aHeaderParams, aBody, aIsAuthenticated);
		} catch (DFException e) {
			logToFile("fenneRia", "DFException: " + e.toString());
			e.printStackTrace();
			throw e;
		}
	}

	private HttpResponse httpPostHelper(String aUrl,
			ArrayList<NameValuePair> aHeaderParams, Object aBody,
			boolean aIsAuthenticated) throws DFException {

		logToFile("fenneRia", aUrl);
		HttpPost httpPost = new HttpPost();

		try {
			httpPost.setURI(new URI(aUrl));
			// The list must not be null; a null list raises a NullPointerException that the
			// generic catch turns into a DFException. setHeader replaces an earlier header of the
			// same name, so a duplicate name keeps its last value.
			for (int i = 0; i < aHeaderParams.size(); i++) {
				logToFile("fenneRia", "Param " + i + ": Key: "
						+ aHeaderParams.get(i).getName() + " value: ****");
				httpPost.setHeader(aHeaderParams.get(i).getName(),
						aHeaderParams.get(i).getValue());
			}

			if (aIsAuthenticated) {
				// Applied after the caller's headers, so it overrides any Authorization header
				// passed in the list.
				httpPost.setHeader("Authorization",
						"Bearer "
								+ dfSharedPreferences
										.getString("BearerAccessToken"));

				logToFile("fenneRia", "Authorization : Bearer ****");
			}

			// The body type picks the entity. A null body matches no instanceof test and ends in
			// the unsupported-type exception.
			if (aBody instanceof String) {
				logToFile("fenneRia", "Body length: " + ((String) aBody).length());
				httpPost.setEntity(new StringEntity((String) aBody, "UTF-8"));
			}

			else if (aBody instanceof JSONObject) {
				logToFile("fenneRia", "JSON Body length: " + aBody.toString().length());
				httpPost.setEntity(new StringEntity(aBody.toString(), "UTF-8"));
			}

			else if (aBody instanceof FileInputStream) {
				// available() supplies the declared length. BufferedHttpEntity then reads the
				// stream fully into memory, so the request carries a known, repeatable body.
				int len = ((FileInputStream) aBody).available();
				logToFile("fenneRia", "Length: " + len);
				InputStreamEntity reqEntity = new InputStreamEntity(
						(FileInputStream) aBody, len);
				BufferedHttpEntity myEntity = null;
				try {
					myEntity = new BufferedHttpEntity(reqEntity);
				} catch (IOException e) {
					e.printStackTrace();
					// The rethrown IOException reaches the outer catch and becomes a DFException
					// with the message "IO Exception".
					throw e;
				}
				httpPost.setEntity(myEntity);
			} else {
				logToFile("fenneRia", "Unsupported body type.");
				throw new DFException("Unsupported body type");
			}

			logToFile("fenneRia", "Starting execute");

			if (httpClient == null) {
				throw new DFException("httpClient is null");
			}

			HttpResponse httpResponse = execute(httpPost);

			logToFile("fenneRia", "httpPostHelper responseString: "
					+ httpResponse);
			StatusLine status = httpResponse.getStatusLine();
			logToFile("fenneRia", "Status: " + status.toString());
			// For example, 404 reads the body, builds a DFException holding the response, body
			// text and headers, and throws it. A 401 returns normally with the flag set, so the
			// caller must still inspect the status.
			if (status.getStatusCode() == RESPONSE_CODE_SUCCESS) {
				logToFile("fenneRia", "Http request Successful");
			} else if (status.getStatusCode() == RESPONSE_CODE_UNAUTHORIZED) {
				dfSharedPreferences.addBoolean("fetch_fresh_token", true);
			} else {
				DFException exp = new DFException("Error: "
						+ status.getStatusCode());
				// Reading the body here consumes the entity, so the text survives only in the
				// exception's error message body, not in the attached response.
				String responseString = EntityUtils.toString(httpResponse
						.getEntity());
				exp.setHttpResponse(httpResponse);
				exp.setErrorMsgBody(responseString);
				exp.setHeaders(httpResponse.getAllHeaders());
				logToFile("fenneRia", "Response: " + responseString);
				throw exp;
			}

			return httpResponse;
		} catch (DFException e) {
			throw e;
		} catch (ClientProtocolException e) {
			logToFile("fenneRia", "ClientProtocolException: " + e.toString());
			e.printStackTrace();
			throw new DFException("Error in HTTP Protocol");
		} catch (URISyntaxException e) {
			logToFile("fenneRia", "URISyntaxException: " + e.toString());
			throw new DFException("Invalid URI Syntax");
		} catch (IOException e) {
			logToFile("fenneRia", "IOException: " + e.toString());
			throw new DFException("IO Exception");
		} catch (Exception e) {
			logToFile("fenneRia", "Exception: " + e.toString());
			e.printStackTrace();
			throw new DFException("Exception" + e.getMessage());
		}
	}

	/**
	 * httpGet
	 * 
	 * This method is used to make a HTTP get request specifically for our
	 * server using the Bearer Token received during authentication.
	 * 
	 * @param aUrl
	 *            URL for HTTP get request
	 * 
	 */
	public HttpResponse httpGet(String aUrl,
			ArrayList<NameValuePair> aHeaderParams, boolean aIsAuthenticated) throws DFException {

		if(!isDataNetworkAvailable()) {
			logToFile("fenneRia", "No data network available");
			throw new DFException("No data network available");
		}

		logToFile("fenneRia", "Network available, calling httpGetHelper()");

		try {
	    	return httpGetHelper(aUrl, aHeaderParams, aIsAuthenticated);
		} catch (DFException e) {
			logToFile("fenneRia", "DFException: " + e.toString());
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Unlike POST, no status causes an exception here; anything other than 401 is returned as-is
	 * for the caller to check.
	 */
	private HttpResponse httpGetHelper(String aUrl,
			ArrayList<NameValuePair> aHeaderParams, boolean aIsAuthenticated) throws DFException {

		logToFile("fenneRia", "URL" + aUrl);
		HttpGet httpGet = new HttpGet();

		try {
			httpGet.setURI(new URI(aUrl));

			for (int i = 0; i < aHeaderParams.size(); i++) {
				logToFile("fenneRia", "Param " + i + ": Key: "
						+ aHeaderParams.get(i).getName() + " value: ****");
				httpGet.setHeader(aHeaderParams.get(i).getName(),
						aHeaderParams.get(i).getValue());
				
				// This log runs once per header inside the loop, not once after all headers are
				// set.
				logToFile("fenneRia", "Headers are set.");
			}

			if (aIsAuthenticated) {
				httpGet.setHeader("Authorization",
						"Bearer "
								+ dfSharedPreferences
										.getString("BearerAccessToken"));

				logToFile("fenneRia", "Authorization : Bearer ****");
			}
			logToFile("fenneRia", "Starting Execution");
			
			if (httpClient == null) {
				throw new DFException("httpClient is null");
			}
			
			HttpResponse httpResponse = execute(httpGet);
			StatusLine status = httpResponse.getStatusLine();
			logToFile("fenneRia", "Status: " + status.toString());
			if (status.getStatusCode() == RESPONSE_CODE_SUCCESS) {
				logToFile("fenneRia", "Http request Successful");
			} else if (status.getStatusCode() == RESPONSE_CODE_UNAUTHORIZED) {
				dfSharedPreferences.addBoolean("fetch_fresh_token", true);
			} 

			// The returned response stays the helper's last response until the next request
			// releases its body.
			return httpResponse;

		} catch (ClientProtocolException e) {
			logToFile("fenneRia", "ClientProtocolException: " + e.toString());
			throw new DFException("Error in HTTP Protocol");
		} catch (URISyntaxException e) {
			logToFile("fenneRia", "URISyntaxException: " + e.toString());
			throw new DFException("Invalid URI Syntax");
		} catch (IOException e) {
			logToFile("fenneRia", "IOException: " + e.toString());
			throw new DFException("IO Exception");
		} catch (Exception e) {
			logToFile("fenneRia", "Exception: " + e.toString());
			throw new DFException("Exception" + e.getMessage());
		}
	}
	/**
	 * httpPut
	 * 
	 * This method is used to make a HTTP put request specifically for our
	 * server using the Bearer Token received during authentication.
	 * 
	 * @param aUrl
	 *            URL for HTTP put request
	 * @param aHeaderParams
	 *            HTTP headers configuration
	 * @param aBody
	 *            HTTP request body
	 */
	public HttpResponse httpPut(String aUrl,
			ArrayList<NameValuePair> aHeaderParams,
			String aBody, boolean aIsAuthenticated) throws DFException {

		if(!isDataNetworkAvailable()) {
			logToFile("fenneRia", "No data network available");
			throw new DFException("No data network available");
		}

		logToFile("fenneRia", "Network available, calling httpPutHelper()");

		try {
	    	return httpPutHelper(aUrl, aHeaderParams, aBody, aIsAuthenticated);
		} catch (DFException e) {
			logToFile("fenneRia", "DFException: " + e.toString());
			throw e;
		}
	}

	/**
	 * Takes only a String body.
	 */
	private HttpResponse httpPutHelper(String aUrl, 
			ArrayList<NameValuePair> aHeaderParams, String aBody,
			boolean aIsAuthenticated) throws DFException {

		logToFile("fenneRia", aUrl);
		HttpPut httpPut = new HttpPut();

		try {

			httpPut.setURI(new URI(aUrl));

			for (int i = 0; i < aHeaderParams.size(); i++) {
				logToFile("fenneRia", "Param " + i + ": Key: "
						+ aHeaderParams.get(i).getName() + " value: ****");
				httpPut.setHeader(aHeaderParams.get(i).getName(),
						aHeaderParams.get(i).getValue());
			}

			if (aIsAuthenticated) {
				httpPut.setHeader("Authorization",
						"Bearer "
								+ dfSharedPreferences
										.getString("BearerAccessToken"));

				logToFile("fenneRia", "Authorization : Bearer ****");
			}

			// The length is logged with a null guard, so the log line is written even when aBody
			// is null. The StringEntity constructor then rejects the null, and the generic catch
			// turns it into a DFException.
			logToFile("fenneRia", "Body length: " + (aBody == null ? 0 : aBody.length()));
			// No charset is given here, unlike POST, so the library's default encoding applies.
			httpPut.setEntity(new StringEntity(aBody));

			logToFile("fenneRia", "Starting execute");
			
			if (httpClient == null) {
				throw new DFException("httpClient is null");
			}
			
			HttpResponse httpResponse = execute(httpPut);
			StatusLine status = httpResponse.getStatusLine();
			logToFile("fenneRia", "Status: " + status.toString());
			if (status.getStatusCode() == RESPONSE_CODE_SUCCESS) {
				logToFile("fenneRia", "Http request Successful");

			} else if (status.getStatusCode() == RESPONSE_CODE_UNAUTHORIZED) {
				dfSharedPreferences.addBoolean("fetch_fresh_token", true);

			} 

			return httpResponse;
		} catch (ClientProtocolException e) {
			logToFile("fenneRia", "ClientProtocolException: " + e.toString());
			e.printStackTrace();
			throw new DFException("Error in HTTP Protocol");
		} catch (URISyntaxException e) {
			logToFile("fenneRia", "URISyntaxException: " + e.toString());
			throw new DFException("Invalid URI Syntax");
		} catch (IOException e) {
			logToFile("fenneRia", "IOException: " + e.toString());
			throw new DFException("IO Exception");
		} catch (Exception e) {
			logToFile("fenneRia", "Exception: " + e.toString());
			e.printStackTrace();
			throw new DFException("Exception" + e.getMessage());

		}
	}

	// This is to check the Wifi/3G or any other data network is available on
	// the device or not.

	private boolean isDataNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null result means there is no active network. Both a missing network and one that is
		// only connecting count as unavailable.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * logToFile
	 * 
	 * This method prints logs to logcat and appends them to a file when the
	 * logging marker file exists.
	 * 
	 * @param afileName
	 *            Log tag, also used as the name of the log file
	 * @param aLogLine
	 *            Log line to write to the file
	 */
	static void logToFile(String afileName, String aLogLine) {

		// When the marker file is absent nothing is logged at all, not even to logcat.
		if (enableLoggingFile.exists()) {

			// Date plus a 24-hour clock, so entries from different hours and days can be ordered.
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String format = s.format(new Date());
			Log.d(afileName, format + " " + aLogLine);
			FileWriter writer = null;
			BufferedWriter bufwriter = null;
			try {

				File sdCard = Environment.getExternalStorageDirectory();
				// An unwritable storage root returns after the logcat line. The finally block
				// still runs but has nothing to close.
				if (!sdCard.canWrite()) {
					return;
				}

				// The tag doubles as the file name, so tag fenneRia writes to
				// bluefactorLogs/fenneRia.txt.
				String fileName = sdCard + File.separator + EXTERNAL_FOLDER
						+ File.separator + afileName + ".txt";
				// A new File is made only when none is cached or the cached file was deleted. The
				// folder already exists because the marker file lives inside it, so the FileWriter
				// can create the file.
				if (logFile == null || !logFile.exists())
					logFile = new File(fileName);

				// The true flag appends, so entries from earlier calls are kept.
				writer = new FileWriter(logFile, true);
				bufwriter = new BufferedWriter(writer);
				bufwriter.write(format + " " + aLogLine + "\n");
			} catch (Exception e) {
				Log.e("fenneRia", "Exception" + e.getMessage());
				e.printStackTrace();
			} finally {
				if (bufwriter != null) {
					try {
						bufwriter.flush();
						bufwriter.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Covers the case where the FileWriter opened but the BufferedWriter was never
				// created; closing an already closed writer is harmless.
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
