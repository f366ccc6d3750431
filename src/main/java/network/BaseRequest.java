/*
 * Wraps one shared Apache HttpClient, built on a thread-safe pooled connection manager, behind
 * helper methods that send GET or POST requests and return the response body. Each request method
 * builds an HttpGet or HttpPost and runs it on that client. For a status other than 200, most of
 * them consume the body and throw HttpException with the status line, while postUploadFile returns
 * null and httpPostBase64 returns false. postJsonString and the three-string getRequest first
 * append a fixed set of device and app fields through addCommonData. Its version and device-id
 * values are looked up once and kept in static fields shared by every instance.
 */
package network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import commons.MyLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BaseRequest {

	public static final String TAG = BaseRequest.class.getSimpleName();
	/**
	 * Static caches filled lazily by getDeviceId, getVerCode and getVerName. Being static, they
	 * are shared by every BaseRequest, including ones built directly through the public
	 * constructor, and once non-null they are never refreshed.
	 */
	private static String mStrImei = null;
	private static String mVerCode = null;
	private static String mVerName = null;

	private Context mContext;
	/**
	 * Created once in the constructor and reused by every request method except httpPostBase64,
	 * which builds its own client.
	 */
	private DefaultHttpClient client;

	private static BaseRequest mBaseRequest = null;

	public DefaultHttpClient getClient() {
		return client;
	}

	/**
	 * Lazily creates one shared instance and is synchronized so two threads calling at once cannot
	 * both construct it. Later calls ignore their context argument and return the instance built
	 * with the first one.
	 */
	public static synchronized BaseRequest getInstance(Context context) {
		if (mBaseRequest == null) {
			mBaseRequest = new BaseRequest(context);
		}
		return mBaseRequest;
	}

	public BaseRequest(Context context) {

		mContext = context;

		HttpParams params = new BasicHttpParams();

		// params
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, false);
		HttpProtocolParams
				.setUserAgent(
						params,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

		// Allows up to 200 pooled connections to one host. The three 30000 ms values are, in
		// order, the wait for a free pooled connection, the connect timeout and the socket read
		// timeout.
		ConnPerRouteBean connPerRoute = new ConnPerRouteBean(200);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);
		ConnManagerParams.setTimeout(params, 30000);
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		// schemes
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		// The thread-safe manager lets several threads execute requests on this one client at the
		// same time.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				params, schReg);

		client = new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Sends actionType and jsonString plus the common device fields as a UTF-8 form-encoded POST
	 * and returns the body as a string.
	 */
	public String postJsonString(String actionType, String jsonString,
			String url) throws HttpException, IOException {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("actionType", actionType));
		paramsList.add(new BasicNameValuePair("jsonString", jsonString));
		addCommonData(paramsList);
		HttpPost request = new HttpPost(url);
		HttpEntity entity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
		request.setEntity(entity);
		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			// Reading the body to the end releases the pooled connection before the exception is
			// thrown.
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());

	}

	/**
	 * Sends the same fields as postJsonString, but as a query string built by createHttpGet, so
	 * the encoded pairs follow the url after an '&' rather than a '?'.
	 */
	public String getRequest(String actionType, String jsonString, String url)
			throws HttpException, IOException {
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("actionType", actionType));
		paramsList.add(new BasicNameValuePair("jsonString", jsonString));
		addCommonData(paramsList);
		// Copies the pairs into an array for createHttpGet's varargs. The cast holds here because
		// every pair in the list was created as a BasicNameValuePair.
		BasicNameValuePair[] nameValus = new BasicNameValuePair[paramsList
				.size()];
		for (int i = 0; i < paramsList.size(); i++) {
			nameValus[i] = (BasicNameValuePair) paramsList.get(i);
		}
		HttpGet createHttpGet = createHttpGet(url, nameValus);
		HttpResponse response = client.execute(createHttpGet);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());

	}

	/**
	 * Sends only the caller's pairs, with no common fields, as an encoded query joined with '&'.
	 * Each element must be a BasicNameValuePair, or the cast throws ClassCastException.
	 */
	public String getRequest(List<NameValuePair> params, String url)
			throws HttpException, IOException {
		BasicNameValuePair[] nameValus = new BasicNameValuePair[params.size()];
		for (int i = 0; i < params.size(); i++) {
			nameValus[i] = (BasicNameValuePair) params.get(i);
		}
		HttpGet createHttpGet = createHttpGet(url, nameValus);
		Date d1 = new Date();
		HttpResponse response = client.execute(createHttpGet);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());

	}

	/**
	 * POSTs the given pairs as a UTF-8 form body with no common fields added.
	 */
	public String postReq(List<NameValuePair> pParamsList, String url)
			throws HttpException, IOException {
		HttpPost request = new HttpPost(url);
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pParamsList,
				HTTP.UTF_8);
		request.setEntity(entity);

		Date d1 = new Date();
		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());
	}

	/**
	 * Sends a caller-built multipart entity unchanged; no common fields are added.
	 */
	public String postReqWithFileBinary(MultipartEntity pEntity, String pUrl)
			throws HttpException, IOException {
		HttpPost request = new HttpPost(pUrl);

		request.setEntity(pEntity);

		Date d1 = new Date();
		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());
	}
	/**
	 * If the file exists, its bytes are Base64-encoded and added to the caller's own list under
	 * the key pic, so that list is changed. A missing file sends the other pairs without it. The
	 * catch rethrows the same exception, so callers see the declared HttpException or IOException.
	 */
	public String postReqWithFileBase64(List<NameValuePair> pParamsList,String pFilePath, String pUrl) throws HttpException, IOException{
		String result = null;
		File _File = new File(pFilePath);
		HttpPost request = new HttpPost(pUrl);
		try {
			if(_File.exists())
			{
				// The buffer is 100 bytes larger than the file and is filled by a single read
				// call, and only the count that read returns is encoded. For a 2000-byte file the
				// buffer is 2100 bytes, and if read returns 2000, exactly those bytes are encoded.
				byte[] _Buffer = new byte[(int)_File.length() + 100];
				FileInputStream in = new FileInputStream(_File);
				int length = in.read(_Buffer);
				in.close();
				String _Data = Base64.encodeToString(_Buffer, 0, length, Base64.DEFAULT);
				pParamsList.add(new BasicNameValuePair("pic", _Data));
			}
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pParamsList, HTTP.UTF_8);
			request.setEntity(entity);
			Date d1 = new Date();
			HttpResponse response = client.execute(request);
			
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				EntityUtils.consume(response.getEntity());
				throw new HttpException("Error Response:"+ response.getStatusLine().toString());
			}
			result = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Works like getRequest(List, String), but builds the query through createHttpGetNotFormat, so
	 * names and values enter the url without URL encoding.
	 */
	public String getRequestNotFormat(List<NameValuePair> params, String url)
			throws HttpException, IOException {
		BasicNameValuePair[] nameValus = new BasicNameValuePair[params.size()];
		for (int i = 0; i < params.size(); i++) {
			nameValus[i] = (BasicNameValuePair) params.get(i);
		}
		HttpGet createHttpGet = createHttpGetNotFormat(url, nameValus);
		Date d1 = new Date();
		HttpResponse response = client.execute(createHttpGet);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());

	}

	/**
	 * Joins each pair as name=value followed by '&', then drops the last character. For a=1 and
	 * b=2 the buffer is 'a=1&b=2&'; its length 8 is over 1, so substring(0, 7) gives url?a=1&b=2.
	 * With no pairs the result is the url plus a bare '?', and a null value is appended as the
	 * text null.
	 */
	public HttpGet createHttpGetNotFormat(String url,
			NameValuePair... nameValuePairs) {
		List<NameValuePair> list = stripNulls(nameValuePairs);
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			buffer.append(list.get(i).getName() + "=" + list.get(i).getValue()
					+ "&");
		}
		HttpGet httpGet = new HttpGet(url
				+ "?"
				+ buffer.toString().substring(0,
						buffer.toString().length() > 1 ? buffer.toString().length() - 1:0));
		return httpGet;
	}

	/**
	 * Behaves the same as getRequest(List, String): the encoded pairs are joined to the url with
	 * '&'.
	 */
	public String getRequestForRewardTask(List<NameValuePair> params,
			String url) throws HttpException, IOException {
		BasicNameValuePair[] nameValus = new BasicNameValuePair[params.size()];
		for (int i = 0; i < params.size(); i++) {
			nameValus[i] = (BasicNameValuePair) params.get(i);
		}
		HttpGet createHttpGet = createHttpGet(url, nameValus);
		Date d1 = new Date();
		HttpResponse response = client.execute(createHttpGet);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());
	}
	/**
	 * Unlike the other GET helpers, takes the list directly and starts the encoded query with '?',
	 * through createHttpGet_java.
	 */
	public String getRequest_java(List<NameValuePair> params,String url) throws HttpException, IOException{
		HttpGet createHttpGet = createHttpGet_java(url, params);
		Date d1 = new Date();
		HttpResponse response = client.execute(createHttpGet);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return EntityUtils.toString(response.getEntity());
	}
	/**
	 * Returns the open body stream instead of a string. The pooled connection stays in use until
	 * the caller reads the stream to the end or closes it.
	 */
	public InputStream getRequest(String url) throws HttpException,
			IOException {

		HttpGet request = new HttpGet(url);
		Date d1 = new Date();
		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			EntityUtils.consume(response.getEntity());
			throw new HttpException("Error Response:"
					+ response.getStatusLine().toString());
		}

		return response.getEntity().getContent();
	}

	public HttpGet createHttpGet(String url, NameValuePair... nameValuePairs) {
		String query = URLEncodedUtils.format(stripNulls(nameValuePairs),
				HTTP.UTF_8);
		HttpGet httpGet = new HttpGet(url + "&" + query);
		return httpGet;
	}
	/**
	 * Encodes the list the same way but begins the query with '?'.
	 */
	public HttpGet createHttpGet_java(String url, List<NameValuePair> nameValuePairs) {
		String query = URLEncodedUtils.format(nameValuePairs,
				HTTP.UTF_8);
		HttpGet httpGet = new HttpGet(url + "?" + query);
		return httpGet;
	}

	/**
	 * Returns the body only for status 200 with a non-null entity. In every other case it consumes
	 * the body and returns null rather than throwing.
	 */
	public String postUploadFile(MultipartEntity reqEntity, String url)
			throws ClientProtocolException, IOException, HttpException {
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(reqEntity);
		HttpResponse response = client.execute(httppost);

		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String backInfo = EntityUtils.toString(entity);
				entity.consumeContent();
				return backInfo;
			}
		}
		EntityUtils.consume(response.getEntity());
		return null;
	}

	/**
	 * Copies the varargs array into a new ArrayList in the same order, keeping every element as
	 * given.
	 */
	private List<NameValuePair> stripNulls(NameValuePair... nameValuePairs) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < nameValuePairs.length; i++) {
			NameValuePair param = nameValuePairs[i];

			params.add(param);
		}
		return params;
	}

	/**
	 * 添加通用参数
	 * 
	 * @param reqEntity
	 */
	private void addCommonData(MultipartEntity reqEntity) {
		// Adds the same eight fields as the list version, as multipart string parts. If a
		// StringBody cannot be built, the exception is printed and the parts after it are not
		// added.
		try {
			reqEntity.addPart("IMEI", new StringBody(getDeviceId()));
			reqEntity.addPart("product", new StringBody(Build.MODEL));
			reqEntity.addPart("sdkVer", new StringBody(Build.VERSION.SDK));
			reqEntity.addPart("appVer", new StringBody(getVerCode()));
			reqEntity.addPart("phone", new StringBody("android"));
			reqEntity.addPart("pkg_name",
					new StringBody(mContext.getPackageName()));
			reqEntity.addPart("channel", new StringBody(getChannel()));
			reqEntity.addPart("appVerName", new StringBody(getVerName()));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加通用参数
	 * 
	 * @param params
	 */
	private void addCommonData(List<NameValuePair> params) {
		// Field names and order match the multipart version. When a lookup has failed, getDeviceId
		// or getVerCode may return null, and the pair is still added with that null value.
		params.add(new BasicNameValuePair("IMEI", getDeviceId()));
		params.add(new BasicNameValuePair("product", Build.MODEL));
		params.add(new BasicNameValuePair("sdkVer", Build.VERSION.SDK));
		params.add(new BasicNameValuePair("appVer", getVerCode()));
		params.add(new BasicNameValuePair("phone", "android"));
		params.add(new BasicNameValuePair("pkg_name", mContext.getPackageName()));
		params.add(new BasicNameValuePair("channel", getChannel()));
		params.add(new BasicNameValuePair("appVerName", getVerName()));
	}

	/**
	 * Reads versionCode from the package info and turns it into text, so 37 becomes "37". If the
	 * lookup fails, the cache stays null and the next call tries again.
	 */
	public String getVerCode() {

		if (mVerCode == null) {
			try {
				mVerCode = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionCode + "";
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return mVerCode;
	}

	/**
	 * Uses the telephony device id, and falls back to the secure ANDROID_ID setting when that is
	 * null or empty. Any exception is only printed; if the cache is still null afterwards, the
	 * next call tries again.
	 */
	public String getDeviceId() {
		if (mStrImei == null) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) mContext
						.getSystemService(Context.TELEPHONY_SERVICE);
				mStrImei = telephonyManager.getDeviceId();
				if (mStrImei == null || mStrImei.length() <= 0) {
					mStrImei = android.provider.Settings.Secure.getString(mContext
							.getContentResolver(),
							android.provider.Settings.Secure.ANDROID_ID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return mStrImei;
	}

	/**
	 * Reads the channel entry from the app's manifest meta-data and returns "default" when the
	 * entry is missing or empty. It is not cached, so each call queries the package manager and
	 * logs the value.
	 */
	private String getChannel() {
		// If the lookup throws, this blank ApplicationInfo stays in place, and its null metaData
		// leads to "default".
		ApplicationInfo appInfo = new ApplicationInfo();
		try {
			appInfo = mContext.getPackageManager().getApplicationInfo(
					mContext.getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Object channel = appInfo.metaData == null ? null : appInfo.metaData.get("UMENG_CHANNEL");
		String _Channel = channel == null ? null : channel.toString();
		
		if(TextUtils.isEmpty(_Channel))
		{
			_Channel = "default";
		}
		
		MyLog.i("BaseRequest", "_Channel>>"+_Channel);

		return _Channel;
	}

	/**
	 * Cached like getVerCode. A null versionName is concatenated into the text "null" and cached
	 * as that string.
	 */
	private String getVerName() {

		if (mVerName == null) {
			try {
				mVerName = mContext.getPackageManager().getPackageInfo(
						mContext.getPackageName(), 0).versionName + "";
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		return mVerName;
	}

	/**
	 * Base64-encodes the whole file into one form field named data and POSTs it with a fresh
	 * default client rather than the shared pooled one. That client is shut down after the
	 * request. Returns true only for status 200; a missing file, a failed read or a network error
	 * is printed and gives false.
	 */
	public boolean httpPostBase64(String pFileName, String pUrl)
	{
		File _File = new File(pFileName);
		try {
			byte []_Buffer =new byte[(int)_File.length() + 100];
			FileInputStream _InputStream = new FileInputStream(_File);
			int length = _InputStream.read(_Buffer);
			_InputStream.close();
			String _Data = Base64.encodeToString(_Buffer,0,length,
					Base64.DEFAULT);
			HttpPost _HttpPost = new HttpPost(pUrl);
			List<NameValuePair> _Params=new LinkedList<NameValuePair>();  
			_Params.add(new BasicNameValuePair("data", _Data));  
			_HttpPost.setEntity(new UrlEncodedFormEntity(_Params, HTTP.UTF_8));  
			DefaultHttpClient _Client = new DefaultHttpClient();
			HttpResponse httpResponse = _Client.execute(_HttpPost);  
			_Client.getConnectionManager().shutdown();
			return httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return false;
	}
}
