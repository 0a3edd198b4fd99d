package jp.evrabex.cardgame.core.adr.api.helpers;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import jp.evrabex.cardgame.core.adr.api.APIConfig;
import jp.evrabex.cardgame.core.adr.api.ResponseListener;
import jp.evrabex.cardgame.core.adr.api.requests.Request;
import jp.evrabex.cardgame.core.adr.api.responses.Response;
import jp.evrabex.cardgame.core.adr.common.Logger;

/**
 * Base for every API call: a subclass builds a request and passes it to doRequest, and run()
 * performs the HTTP exchange on a separate thread.
 */
public class Helper implements Runnable {
	
	// Keep track of delegate 
	protected ResponseListener listener = null;
	
	// Keep track of request
	protected Request request = null;
	
	// Keep GET/POST flag
	protected boolean isGet = false;
	
	// Keep track canceled flag of request
	protected boolean isCanceled = false;
	
	// Keep track finished flag of request
	protected boolean isFinished = false;
	
	// Keep track for connecting Thread
	private Thread requestThread = null;
	
	/**
	 * Call API
	 * @param listener
	 * @param request
	 * @param isGet 
	 */
	protected void doRequest(ResponseListener listener, Request request, boolean isGet) {
		
		// Keep track of delegate and request
		this.listener = listener;
		// Both flags are reset so the instance can be reused; otherwise cancelRequest would ignore
		// a new request after an earlier one finished.
		this.request = request;
		this.isGet = isGet;
		isCanceled = false;
		isFinished = false;
		
		try {
			// Create thread and start run
			this.requestThread = new Thread(this);
			// Listener callbacks from run() arrive on this new thread, not on the caller's thread.
			this.requestThread.start();
		} catch (Exception ex) {
			// Response failed
			if (this.listener != null) {
				// Only a failure to create or start the thread is reported here; network errors
				// are reported from run().
				this.listener.onResponseFailed(this.request, ex.toString());
			}
			Logger.e(ex);
		}
	}
	
	/**
	 * Cancel request
	 */
	public void cancelRequest() {
		
		// Only if the process is not finished and is not canceled
		if (!isCanceled && !isFinished) {
			
			//Finish process and cancel
			isCanceled = true;
			// Also marking finished makes a second cancel, or a cancel after completion, do
			// nothing.
			isFinished = true;
			
			// canceled
			if (listener != null) {
				// Runs on the caller's thread while the connection thread may keep going until its
				// next isCanceled check.
				listener.onResponseCanceled(request);
			}
		}
	}
	
	/**
	 * Set headers
	 * @param urlConnection
	 */
	protected void setConnectionHeaders(URLConnection urlConnection) {
		
		// Setup all necessary headers here
		urlConnection.setRequestProperty("User-Agent", APIConfig.getUserAgent());
		urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
		urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
		// Read on the connection thread, so these values reflect APIConfig at the time run()
		// executes.
		urlConnection.setRequestProperty("appId", APIConfig.getGameID());
		urlConnection.setRequestProperty("uuid", APIConfig.getGameUUID());
		urlConnection.setRequestProperty("usertoken", APIConfig.getGameUserToken());
		
		urlConnection.setRequestProperty("bundleId", APIConfig.getAppBundleId());
		urlConnection.setRequestProperty("version", APIConfig.getAppVersion());
		
		urlConnection.setRequestProperty("X-DeviceAccess", "Android");
		urlConnection.setRequestProperty("X-PixelRatio", APIConfig.getDevicePixelRatio());
		
	}

	/**
	 * Get string data from connection by HTTPConnection
	 * @param connection
	 * @return String
	 * @throws Exception
	 */
	private String getConnectionResponse(HttpURLConnection connection) throws Exception {
		
		// String data
		String strRet = "";
		BufferedReader bufferedReader = null;
		StringWriter stringWriter = null;
		
		try {
			
			// Create buffer for reading data from connection
			bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			// Create string writer for writing data into string
			stringWriter = new StringWriter();
			
			// Create bufferRead for keeping value of string writer
			char[] bufferRead = new char[1024];
			// Each pass reads up to 1024 chars; the loop stops at end of stream or as soon as a
			// cancel is seen.
			int numberRead = 0;
			
			// Execute command reading
			while (!this.isCanceled) {
				// Read
				numberRead = bufferedReader.read(bufferRead, 0, bufferRead.length);
				// check end
				if (numberRead > 0)
					// write buffer from previous step into string writer
					stringWriter.write(bufferRead, 0, numberRead);
				else
					// reaching end of buffer
					break;
			}
			
			// Check canceled
			if (this.isCanceled) {
				// run() suppresses its callbacks for this empty result because isCanceled is set.
				return "";
			}
			
			// Get string from string writer
			strRet = stringWriter.toString();
			
		} catch (Exception ex) {
			// Get exeption 
			throw ex;
		} finally {
			// Close string writer
			if (stringWriter != null) {
				stringWriter.close();
			}
			
			// Close buffer
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
		
		return strRet;
	}

	@Override
	public void run() {
		
		// connection
		HttpURLConnection httpConnection = null;
		
		// The URL depends on isGet; only POST writes a request body below.
		try {
			// Create url connection 
			httpConnection = (HttpURLConnection) (new URL(APIConfig.getAPIUrlPrefix() + request.getRequestUrl(isGet))).openConnection();
			
			// Setup GET/POST comands
			httpConnection.setRequestMethod(isGet ? "GET" : "POST");
			
			// Set timeouts
			httpConnection.setConnectTimeout(APIConfig.getConnectionTimeout());
			// The same value applies to connecting and to each read.
			httpConnection.setReadTimeout(APIConfig.getConnectionTimeout());
			
			// Set headers
			setConnectionHeaders(httpConnection);
			
			// Do input is allways true
			httpConnection.setDoInput(true);
			// In case of POST, write parameters into the request body
			if (!isGet) {
				// Must be set before getOutputStream, which otherwise throws.
				httpConnection.setDoOutput(true); 
				OutputStream outputStream = null;
				try {
					// Create buffer for output data
					outputStream = new BufferedOutputStream(httpConnection.getOutputStream());
					// Write parameters into buffer
					outputStream.write(request.getRequestParameter().getBytes());
					outputStream.flush();
				} catch (Exception ex) {
					// get exception
					throw ex;
				} finally {
					// close
					if (outputStream != null) {
						outputStream.close();
					}
				}
			}
			
			// cancelled
			if (this.isCanceled) {
				// A cancel during connect or upload ends here; the only callback sent is the one
				// from cancelRequest.
				return;
			}
			
			// Get response code
			int responseCode = httpConnection.getResponseCode();
			
			// Only 200 counts as success; any other code, including other 2xx, is reported as a
			// failure.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// Get response data
				if (listener != null) {
					// Without a listener the body is never read.
					String responseString = getConnectionResponse(httpConnection);
					if (responseString != null && responseString.length() > 0) {
						// response
						Response response = request.getResponse();
						// Parsing still runs if a cancel arrives meanwhile; only the callback is
						// skipped.
						response.parseResponse(responseString);
						if (!this.isCanceled) {
							listener.onResponseSuccess(request, response);
						}
					}
					else {
						// A 200 with an empty body is reported as a failure.
						if (!this.isCanceled)
							listener.onResponseFailed(request, "Response is empty");
					}
				}
				
			} else {
				// Error
				if (listener != null && !this.isCanceled) {
					listener.onResponseFailed(request, "Response ErrorCode: " + responseCode);
				}
			}
			
		} catch (Exception ex) {
			// Error
			if (listener != null && !this.isCanceled) {
				listener.onResponseFailed(request, ex.toString());
			}
			Logger.e(ex);
		} finally {
			// disconnect
			if (httpConnection != null) {
				try {
					// Errors here are only logged, so they never change the outcome already
					// reported.
					httpConnection.disconnect();
				} catch (Exception ex) {
					Logger.e(ex);
				}
			}
			
			// Finish process
			isFinished = true;
		}
	}

}
