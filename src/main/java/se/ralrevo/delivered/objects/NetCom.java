/*
 * Talks to the web service. Each public request method turns its arguments into a GET URL made of
 * the base address, the method name and an encoded query, and RequestTask fetches it on the shared
 * thread pool. The body goes to the NetComParser method that matches the request type, and the
 * filled NetComResponse reaches the listener's response method on the UI thread, tagged with its
 * RequestType so one listener can tell answers apart. registerOnServer differs: it posts a form to
 * the push server on the calling thread and returns the result.
 */
package se.ralrevo.delivered.objects;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import se.ralrevo.delivered.BuildConfig;

/**
 * The web-service client: each request is a GET of {base}{Method}?name=value&..., run off the UI
 * thread. The body goes to the NetComParser method of its request, and the listener gets the
 * result on the UI thread.
 */
public class NetCom {

	public interface NetComListener {
		void response(NetComResponse response);
	}

	/**
	 * Each constant carries the web-service method name that is appended to the base URL; a new
	 * constant needs its own case in parse, because the default branch sends anything unlisted to
	 * the Facebook-text parser.
	 */
	public enum RequestType {
		GET_VERSION("GetVersion"),
		LOGIN_EMAIL("LoginEmail"),
		LOGIN_FACEBOOK("LoginFacebook"),
		LOGIN_TWITTER("LoginTwitter"),
		CHANGE_EMAIL_PASSWORD("ChangeEmailPassword"),
		GET_LATEST_PRODUCTS("GetLatestProducts"),
		GET_PRODUCTS("GetProducts"),
		GET_POPULAR_PRODUCTS("GetPopularProducts"),
		GET_PRODUCT("GetProduct"),
		GET_MY_LIST("GetMyList"),
		ADD_TO_MY_LIST("AddToMyList"),
		REMOVE_FROM_MY_LIST("RemoveFromMyList"),
		EMAIL_MY_LIST("EmailMyList"),
		EMAIL_PRODUCT("EmailProduct"),
		GET_COMPANIES("GetCompanies"),
		GET_COMPANY("GetCompany"),
		GET_COMPANY_STORES("GetCompanyStores"),
		GET_COMPANY_STORE("GetCompanyStore"),
		GET_PRODUCT_TYPES("GetProductTypes"),
		GET_TIME_PERIODS("GetTimePeriods"),
		GET_BLOG_ENTRIES("GetBlogEntries"),
		GET_BLOG_ENTRY("GetBlogEntry"),
		LIKE_BLOG_ENTRY("LikeBlogEntry"),
		GET_FACEBOOK_TEXT("GetFacebookText");

		private final String mMethod;

		RequestType(String method)
		{
			mMethod = method;
		}
	}

	/**
	 * Milliseconds, applied both to connecting and to each wait for data while reading.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * One listener per NetCom; every request made through this instance reports to it, in whatever
	 * order the answers finish.
	 */
	private NetComListener mListener;

	/**
	 * The context is not needed to make requests; the listener gets every answer.
	 */
	public NetCom(Context context, NetComListener listener)
	{
		mListener = listener;
	}

	//************************************************************************/
	// requests
	//************************************************************************/
	public void getVersion()
	{
		// The only request without parameters, so its URL has no query string.
		request(RequestType.GET_VERSION);
	}

	public void loginEmail(String email, String password, String language)
	{
		request(RequestType.LOGIN_EMAIL, "email", email, "password", password, "language", language);
	}

	public void loginFacebook(String accessToken, String language)
	{
		request(RequestType.LOGIN_FACEBOOK, "accessToken", accessToken, "language", language);
	}

	public void loginTwitter(String token, String tokenSecret, String language)
	{
		request(RequestType.LOGIN_TWITTER, "token", token, "tokenSecret", tokenSecret, "language", language);
	}

	public void changeEmailPassword(String authKey, String oldPassword, String newPassword)
	{
		request(RequestType.CHANGE_EMAIL_PASSWORD, "authKey", authKey, "oldPassword", oldPassword, "newPassword", newPassword);
	}

	public void getLatestProducts(String authKey, String language, int startIndex, int count)
	{
		// startIndex and count page through the results; the ints become text through
		// String.valueOf in query.
		request(RequestType.GET_LATEST_PRODUCTS, "authKey", authKey, "language", language, "startIndex", startIndex, "count", count);
	}

	public void getProducts(String authKey, String language, int startIndex, int count, String companyIds, String productTypeIds, String timePeriodId)
	{
		// companyIds, productTypeIds and timePeriodId go in as ready-made strings, and any
		// separator inside them is percent-encoded like every other special character.
		request(RequestType.GET_PRODUCTS, "authKey", authKey, "language", language, "startIndex", startIndex, "count", count,
				"companyIds", companyIds, "productTypeIds", productTypeIds, "timePeriodId", timePeriodId);
	}

	public void getPopularProducts(String authKey, String language)
	{
		request(RequestType.GET_POPULAR_PRODUCTS, "authKey", authKey, "language", language);
	}

	public void getProduct(String authKey, String language, int productId)
	{
		request(RequestType.GET_PRODUCT, "authKey", authKey, "language", language, "productId", productId);
	}

	public void getMyList(String authKey, String language, int startIndex, int count)
	{
		request(RequestType.GET_MY_LIST, "authKey", authKey, "language", language, "startIndex", startIndex, "count", count);
	}

	public void addToMyList(String authKey, String language, int productId)
	{
		request(RequestType.ADD_TO_MY_LIST, "authKey", authKey, "language", language, "productId", productId);
	}

	public void removeFromMyList(String authKey, String language, int productId)
	{
		request(RequestType.REMOVE_FROM_MY_LIST, "authKey", authKey, "language", language, "productId", productId);
	}

	public void emailMyList(String authKey, String language, String fromName, String toEmail)
	{
		request(RequestType.EMAIL_MY_LIST, "authKey", authKey, "language", language, "fromName", fromName, "toEmail", toEmail);
	}

	public void emailProduct(String authKey, String language, int productId, String fromName, String toEmail)
	{
		request(RequestType.EMAIL_PRODUCT, "authKey", authKey, "language", language, "productId", productId,
				"fromName", fromName, "toEmail", toEmail);
	}

	public void getCompanies(String authKey, String language, String companyIds)
	{
		request(RequestType.GET_COMPANIES, "authKey", authKey, "language", language, "companyIds", companyIds);
	}

	public void getCompany(String authKey, int companyId)
	{
		request(RequestType.GET_COMPANY, "authKey", authKey, "companyId", companyId);
	}

	public void getCompanyStores(String authKey, int companyId)
	{
		request(RequestType.GET_COMPANY_STORES, "authKey", authKey, "companyId", companyId);
	}

	public void getCompanyStore(String authKey, int storeId)
	{
		request(RequestType.GET_COMPANY_STORE, "authKey", authKey, "storeId", storeId);
	}

	public void getProductTypes(String authKey, String language)
	{
		request(RequestType.GET_PRODUCT_TYPES, "authKey", authKey, "language", language);
	}

	public void getTimePeriods(String authKey, String language)
	{
		request(RequestType.GET_TIME_PERIODS, "authKey", authKey, "language", language);
	}

	public void getBlogEntries(String authKey, String language, int pageIndex, int pageSize)
	{
		// Pages by pageIndex and pageSize rather than by startIndex and count.
		request(RequestType.GET_BLOG_ENTRIES, "authKey", authKey, "language", language, "pageIndex", pageIndex, "pageSize", pageSize);
	}

	public void getBlogEntry(String authKey, String language, int blogEntryId)
	{
		request(RequestType.GET_BLOG_ENTRY, "authKey", authKey, "language", language, "blogEntryId", blogEntryId);
	}

	public void likeBlogEntry(String authKey, String language, int blogEntryId)
	{
		request(RequestType.LIKE_BLOG_ENTRY, "authKey", authKey, "language", language, "blogEntryId", blogEntryId);
	}

	public void getFacebookText(String authKey, String language)
	{
		request(RequestType.GET_FACEBOOK_TEXT, "authKey", authKey, "language", language);
	}

	/**
	 * Registers the device's push id for the user on the push server. Runs at once on the calling
	 * thread; true only when the server answers HTTP 200.
	 */
	public boolean registerOnServer(Context context, String registrationId, String userId)
	{
		// A system property of this name, when set, replaces the address from the build
		// configuration.
		String address = System.getProperty("push.register.address", BuildConfig.PUSH_NOTIFICATIONS_REGISTER_ADDRESS);
		HttpURLConnection connection = null;

		try {
			// Encoded the same way as the GET queries, but sent as the POST body with key, regId
			// and userId.
			byte[] body = query("key", BuildConfig.PUSH_NOTIFICATIONS_REGISTER_KEY, "regId", registrationId, "userId", userId).getBytes("UTF-8");

			// Blocking network work: Android throws NetworkOnMainThreadException when this runs on
			// the UI thread, so callers need a background thread.
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			OutputStream os = connection.getOutputStream();
			os.write(body);
			os.close();

			// Reading the status sends the request; any status other than 200 gives false.
			return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
		}
		catch (IOException e) {
			Log.v("Debug", "registerOnServer: " + e);
			// I/O failures are logged and turned into false instead of being thrown to the caller.
			return false;
		}
		finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	//************************************************************************/
	// helpers
	//************************************************************************/

	/**
	 * nameValues holds the parameters in order: name, value, name, value...
	 */
	private void request(RequestType type, Object... nameValues)
	{
		// The base is used as given and no separator is added, so it must end where the method
		// name begins, for example with a slash.
		String base = System.getProperty("webservice.base.url", BuildConfig.WEBSERVICE_BASE_URL);

		try {
			String url = base + type.mMethod;
			// Example: GET_PRODUCT with authKey k, language swe and productId 5 gives the base
			// followed by GetProduct?authKey=k&language=swe&productId=5.
			if (nameValues.length > 0)
				url += "?" + query(nameValues);

			// The thread-pool executor lets several requests run at the same time instead of
			// waiting behind one another.
			new RequestTask(type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		}
		catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
	}

	private static String query(Object... nameValues) throws UnsupportedEncodingException
	{
		StringBuilder query = new StringBuilder();

		// Steps two at a time, so the arguments must come in pairs; an odd count makes the last
		// name read past the array and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameValues.length; i += 2) {
			if (i > 0)
				query.append('&');
			// Only values are URL-encoded, so names must already be URL-safe; the value a b&c
			// becomes a+b%26c, and a null value becomes the text null.
			query.append(nameValues[i]).append('=').append(URLEncoder.encode(String.valueOf(nameValues[i + 1]), "UTF-8"));
		}

		return query.toString();
	}

	private NetComResponse parse(NetComResponse response, InputStream is)
	{
		NetComParser parser = new NetComParser();

		// Chooses the parser by request type; each parser gets the response object to fill and the
		// open stream.
		switch (response.mRequestType) {
		case GET_VERSION: return parser.parseGetVersion(response, is);
		case LOGIN_EMAIL: return parser.parseLoginEmail(response, is);
		case LOGIN_FACEBOOK: return parser.parseLoginFacebook(response, is);
		case LOGIN_TWITTER: return parser.parseLoginTwitter(response, is);
		case CHANGE_EMAIL_PASSWORD: return parser.parseChangeEmailPassword(response, is);
		case GET_LATEST_PRODUCTS: return parser.parseGetLatestProducts(response, is);
		case GET_PRODUCTS: return parser.parseGetProducts(response, is);
		case GET_POPULAR_PRODUCTS: return parser.parseGetPopularProducts(response, is);
		case GET_PRODUCT: return parser.parseGetProduct(response, is);
		case GET_MY_LIST: return parser.parseGetMyList(response, is);
		case ADD_TO_MY_LIST: return parser.parseAddToMyList(response, is);
		case REMOVE_FROM_MY_LIST: return parser.parseRemoveFromMyList(response, is);
		case EMAIL_MY_LIST: return parser.parseEmailMyList(response, is);
		case EMAIL_PRODUCT: return parser.parseEmailProduct(response, is);
		case GET_COMPANIES: return parser.parseGetCompanies(response, is);
		case GET_COMPANY: return parser.parseGetCompany(response, is);
		case GET_COMPANY_STORES: return parser.parseGetCompanyStores(response, is);
		case GET_COMPANY_STORE: return parser.parseGetCompanyStore(response, is);
		case GET_PRODUCT_TYPES: return parser.parseGetProductTypes(response, is);
		case GET_TIME_PERIODS: return parser.parseGetTimePeriods(response, is);
		case GET_BLOG_ENTRIES: return parser.parseGetBlogEntries(response, is);
		case GET_BLOG_ENTRY: return parser.parseGetBlogEntry(response, is);
		case LIKE_BLOG_ENTRY: return parser.parseLikeBlogEntry(response, is);
		// Catches GET_FACEBOOK_TEXT and any type not listed above.
		default: return parser.parseGetFacebookText(response, is);
		}
	}

	/**
	 * Fetches one URL in the background and hands the parsed response to the listener on the UI
	 * thread. No connection, an I/O error or a status other than 200 gives FAILURE_NETWORK.
	 */
	private class RequestTask extends AsyncTask<String, Void, NetComResponse> {

		private RequestType mType;

		RequestTask(RequestType type)
		{
			mType = type;
		}

		@Override
		protected NetComResponse doInBackground(String... url)
		{
			NetComResponse response = new NetComResponse();
			response.mRequestType = mType;
			HttpURLConnection connection = null;

			try {
				connection = (HttpURLConnection) new URL(url[0]).openConnection();
				connection.setConnectTimeout(TIMEOUT);
				connection.setReadTimeout(TIMEOUT);

				// Reading the status performs the request; a status other than 200 becomes a
				// network failure and the body is not parsed.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
				}
				else {
					InputStream is = connection.getInputStream();
					// The return value is not used, so the outcome depends on the parser setting
					// mResponse and mResponseObject on this object; if it sets nothing, the
					// response stays FAILURE as the constructor made it.
					parse(response, is);
					is.close();
				}
			}
			catch (IOException e) {
				Log.v("Debug", "NetCom " + mType + ": " + e);
				// Connection, timeout and stream errors all become FAILURE_NETWORK, the same
				// result as a status other than 200.
				response.mResponse = NetComResponse.NetComEnum.FAILURE_NETWORK;
			}
			finally {
				if (connection != null)
					connection.disconnect();
			}

			return response;
		}

		@Override
		protected void onPostExecute(NetComResponse response)
		{
			// Called whether or not the listener's screen is still showing.
			mListener.response(response);
		}
	}
}
