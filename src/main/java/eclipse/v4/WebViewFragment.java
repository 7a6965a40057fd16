/*
 * A dialog-capable fragment that hosts a WebView and loads either a URL or an HTML string, with
 * configurable caching, HTTP auth, extra request headers, user agent, a progress dialog and file
 * upload. Callers set the public fields before the view is built; initControl then inflates the
 * layout, applies the settings, installs the clients and posts a one-shot delayed first load. The
 * WebViewClient reapplies the cache mode on each navigation and sends HEADERS only to URL's host.
 * The WebChromeClient drives the progress dialog and starts file pickers whose callbacks are
 * answered in onActivityResult. Becoming visible calls refreshAuto and applies ORIENTATION.
 */
package eclipse.v4;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eclipse.R;
import eclipse.Util;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class WebViewFragment extends DialogFragment {
	public ViewGroup layout_2;				//版面配置
	public WebView webView;					//webview
	public ProgressDialog dialog;			//Dialog進度條
	public String URL;						//網址
	public String HTML;						//Html
	/**
	 * Shown through loadHTML in place of the page whenever a connectivity check fails, and Offline
	 * is set at the same time.
	 */
	public String NO_CONNECT = "<div align='center' style='position: relative;top: 45%;font-size:55px;'>目前沒有網路連線，無法載入該網頁</div>";

	public boolean AUTO_REFRESH = false;		//自動更新
	public boolean CHECK_CONNECT = true;		//檢查連線
	public boolean LOAD_CACHE = true;		//優先載入緩存資料
	public boolean CLEAR_CACHE = false;		//清除緩存
	/**
	 * Applied by setCacheMode only when LOAD_CACHE is true and no network is available; otherwise
	 * LOAD_DEFAULT is used.
	 */
	public int CACHE_MODE = WebSettings.LOAD_CACHE_ELSE_NETWORK;
	public String CACHE_PATH = "";			//快取資料
	public int ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;		//螢幕方向
	/**
	 * Milliseconds before the first load. It becomes -1 once that load has run, whether from the
	 * posted Runnable or from refreshAuto, so a later run is skipped.
	 */
	public int DELAY = 0;					//預載延遲
	/**
	 * Last value from onProgressChanged, from 0 to 100.
	 */
	public int PROGRESS = 0;				//頁面載入進度
	public boolean SHOW_PROGRESS = false;	//顯示進度條
	public String LOADING_TEXT = "網頁載入中，請稍後"; 	//進度條訊息

	//認證參數
	public String AUTH_HOST = "";
	/**
	 * An empty AUTH_HOST makes isAuthTarget match the host of URL. An empty AUTH_REALM matches any
	 * realm.
	 */
	public String AUTH_REALM = "";
	/**
	 * Credentials are stored in the WebView only when both user and password are non-empty.
	 * onReceivedHttpAuthRequest answers with them whenever isAuthTarget matches.
	 */
	public String AUTH_USER = "";
	public String AUTH_PASS = "";

	//自定義檔頭
	public HashMap<String, String> HEADERS = new HashMap<String, String>();

	/**
	 * A repeated name overwrites the earlier value. loadURL and same-host link clicks send the
	 * whole map.
	 */
	public void addHeader(String name, String value)
	{
		HEADERS.put(name, value);
	}

	//Basic 認證
	public void setAuthorizationBasic(String name, String value)
	{
		// Encodes "name:value" with Util.toBase64. This setter, the Token setter and the JWT
		// setter all write the same "Authorization" key, so the last call wins.
		addHeader("Authorization", "Basic " + Util.toBase64(String.format("%s:%s", name, value)));
	}

	//Token 認證
	public void setAuthorizationToken(String token)
	{
		addHeader("Authorization", "Token " + token);
	}

	//JWT 認證
	public void setAuthorizationJWT(String token)
	{
		addHeader("Authorization", "Bearer " + token);
	}


	/**
	 * Replaces the whole agent string. USER_AGENT_APPEND is then added after it, so both can be
	 * combined.
	 */
	public String USER_AGENT = "";			//自訂義 User-Agent

	//設定 User-Agent 後面追加
	public String USER_AGENT_APPEND = "";

	//設定 WebViewClient
	public boolean SET_WEBVIEWCLIENT = true;

	/**
	 * When false, no progress dialog is shown and no file chooser callbacks are handled.
	 */
	public boolean SET_WEBCHROMECLIENT = true;
	//JavaScript接口
	public Object JavascriptInterface = null;
	//檢查連線時取得離線狀狀
	public boolean Offline = false;

	//頁面載入完成Handler
	public Handler PageFinishedHandler = null;
	//版面配置載入完成Handler
	public Handler GlobalLayoutHandler = null;

	// Webview 上傳檔案   /////////////////////////////////////
	public static int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Holds "file:" plus the path of the camera photo file. It becomes the upload result when the
	 * picker returns no intent.
	 */
	private String mCM;
	/**
	 * Callback from the legacy openFileChooser variants, which take a single Uri.
	 */
	private ValueCallback<Uri> mUM;
	/**
	 * Callback from onShowFileChooser, which takes a Uri array. It is read on API 21 and above.
	 */
	private ValueCallback<Uri[]> mUMA;
	/**
	 * Read only by the API 19 branch of onActivityResult, which answers it with String paths.
	 */
	private ValueCallback<String[]> mUMA2;
	public boolean FileUpload = false;

	/**
	 * Any delivered message reapplies setCacheMode. The no-argument Handler binds to the looper of
	 * the thread that creates the fragment.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setCacheMode();
		}
	};


	/**
	 * initControl returns false when the fragment is shown as a dialog. The view then comes from
	 * super, and onCreateDialog builds the real layout.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (!initControl(inflater, container, savedInstanceState))
			return super.onCreateView(inflater, container, savedInstanceState);

		// Fires on every layout pass, not once. Each pass sends a fresh Message carrying layout_2.
		layout_2.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (GlobalLayoutHandler != null) {
					Message msg = new Message();
					msg.obj = layout_2;
					GlobalLayoutHandler.sendMessage(msg);
				}
			}
		});

		return layout_2;
	}

	/**
	 * Passes a null inflater so initControl uses the activity's inflater and skips its
	 * getShowsDialog early return. The layout is then wrapped in an AlertDialog with a close
	 * button.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		initControl(null, null, savedInstanceState);

		builder.setView(layout_2)
				.setNegativeButton(Util.DIALOG_CLOSE, null);

		return builder.create();
	}

	/**
	 * Fallback rules for link clicks. Returning false for http and https lets the WebView load
	 * them. tel opens the dialer and mailto opens a send intent. Any other scheme returns true, so
	 * the WebView does not load it.
	 */
	private class MyWebViewClient extends WebViewClient {

		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			}
			if (url.startsWith("tel:")){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			if (url.startsWith("mailto:")){
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
				startActivity(intent);
				return true;
			}
			return true;
		}
	}

	public void clearCache() {
		Util.log("WebViewFragment.clearCache()");
		if (webView != null) {
			webView.clearCache(true);
		}
	}

	/**
	 * Needs webView to exist. It does nothing when LOAD_CACHE is false, and it is re-run on every
	 * navigation and page start because connectivity can change between pages.
	 */
	public void setCacheMode()
	{
		if (LOAD_CACHE) {
			if (Util.isNetworkAvailable()) {
				Util.log("LOAD_DEFAULT");
				//當網路可用時使用預設快取方式
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			}
			else
			{
				Util.log("CACHE_MODE");
				//當網路不可用時使用自訂快取方式
				webView.getSettings().setCacheMode(CACHE_MODE);
			}
		}
	}

	/**
	 * With a container, the layout is inflated against it but not attached (false), because the
	 * fragment manager attaches the returned view itself.
	 */
	public void initWebVew(LayoutInflater inflater,
						   ViewGroup container)
	{
		Util.log("WebViewFragment.initWebVew()");
		if (container == null)
			layout_2 = (ViewGroup) inflater.inflate(R.layout.fragment_webview_, null);
		else
			layout_2 = (ViewGroup) inflater.inflate(R.layout.fragment_webview_, container, false);
		webView = layout_2.findViewById(R.id.webView);
	}

	/**
	 * Order matters here: inflate, apply base settings, cache path, clear cache, auth, then post
	 * the first load. Because the load is posted, it runs only after this method has set the user
	 * agent, touch and download listeners and both clients. Returns false only when given an
	 * inflater while showing as a dialog.
	 */
	public boolean initControl(LayoutInflater inflater,
							   ViewGroup container,
							   Bundle savedInstanceState)
	{
		Util.log("WebViewFragment.initControl()");
		if (inflater == null) {
			inflater = getActivity().getLayoutInflater();
		}
		else if (getShowsDialog()) {
			return false;
		}
		Util.log("URL:" + URL);
		//初始化視圖
		initWebVew(inflater, container);

		//預設設定
		Util.setWebViewSettings(webView);

		//設定緩存路徑
		if (!CACHE_PATH.isEmpty()) {
			webView.getSettings().setAppCachePath(CACHE_PATH);
		}

		//刪除緩存
		if (CLEAR_CACHE)
			webView.clearCache(true);

		//設定認證資訊
		if (!AUTH_USER.isEmpty() && !AUTH_PASS.isEmpty()) {
			webView.setHttpAuthUsernamePassword(AUTH_HOST, AUTH_REALM, AUTH_USER, AUTH_PASS);
		}
		//訊息延遲載入
		webView.postDelayed(new Runnable() {
			// One-shot: whichever of this Runnable and refreshAuto runs first sets DELAY to -1.
			// For example, with DELAY 500 and the fragment shown at 200 ms, refreshAuto loads the
			// page and this run returns at 500 ms.
			public void run() {
				//只載入一次
				if (DELAY == -1)
					return;
				else
					DELAY = -1;
				//載入網頁

				if (URL!=null&&Util.isURL(URL)) {
					if (CHECK_CONNECT) {
						// Local file URLs load even when offline, since they need no network.
						if (Util.isConnect() || URL.startsWith("file:///")) {
							loadURL(URL);
						} else {
							Offline = true;
							loadHTML(NO_CONNECT);
						}
					}
					else {
						// Without a connectivity check, the page is loaded cache-first.
						webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //優先使用快取
						loadURL(URL);
					}
				}
				//載入Html
				if (HTML!=null) {
					// Runs after any URL load, so when both URL and HTML are set, the HTML is what
					// stays in the view.
					loadHTML(HTML);
				}
			}
		}, DELAY);

		//設定瀏覽器寬度為手機實際寬度
		webView.getSettings().setUseWideViewPort(true);

		webView.requestFocusFromTouch();

		if (!USER_AGENT.isEmpty()) {
			//設定 User-Agent
			webView.getSettings().setUserAgentString(USER_AGENT);
		}

		if (!USER_AGENT_APPEND.isEmpty()) {
			//設定 User-Agent 後面追加
			String userAgent = webView.getSettings().getUserAgentString() + " " + USER_AGENT_APPEND;
			webView.getSettings().setUserAgentString(userAgent);
		}

		// The object is exposed to page scripts under the name "Android".
		if (JavascriptInterface != null) {
			//加入JavaScript的接口
			webView.addJavascriptInterface(JavascriptInterface, "Android");
		}

		//接管觸碰事件
		webView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// Gives the WebView focus on touch down or up if it lacks it. Returning false
				// still lets the WebView process the touch.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!view.hasFocus())
						{
							view.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		// 接管Web點選下載事件
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of
				// being fetched by the WebView.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		//接管 WebViewClient
		if (SET_WEBVIEWCLIENT)
			webView.setWebViewClient(new WebViewClient() {

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						Util.log("shouldOverrideUrlLoading: " + url);
						setCacheMode();
						if (url.contains("external:")) {
							Util.log(url);
						  url = url.replace("external:","");
							Util.log(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							return true;
						}
						if ((HEADERS.size() > 0) && isHeaderTarget(url)) {
							view.loadUrl(url,HEADERS);
							return true;
						}
						return new MyWebViewClient().shouldOverrideUrlLoading(view, url);
					}

					// Checks headers, then delegates to the String overload, which runs
					// setCacheMode and the header check again and also handles "external:".
					@TargetApi(Build.VERSION_CODES.LOLLIPOP)
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
						Util.log("shouldOverrideUrlLoading: " + request.getUrl().toString());
						setCacheMode();
						if ((HEADERS.size() > 0) && isHeaderTarget(request.getUrl().toString())) {
							view.loadUrl(request.getUrl().toString(),HEADERS);
							return true;
						}
						return shouldOverrideUrlLoading(view, request.getUrl().toString());
					}



					// Called for every resource request, not only navigations. A null return
					// leaves the request to the WebView's normal loading.
					@Override
					public WebResourceResponse shouldInterceptRequest(
						final WebView view, String url) {
						Util.log("shouldInterceptRequest:" + url);
						if (url.contains("external:")) {
							Util.log(url);
							url = url.replace("external:","");
						  Util.log(url);
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							return null;
						}
						return super.shouldInterceptRequest(view, url);
					}

					// Cache mode is chosen before super so the new page's requests use it.
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						Util.log("onPageStarted:" + url);
						setCacheMode();
						super.onPageStarted(view, url, favicon);
					}

					// The finished URL is sent as msg.obj after super has run.
					@Override
					public void onPageFinished(WebView view, String url) {
						Util.log("onPageFinished:" + url);
						super.onPageFinished(view, url);
						if (PageFinishedHandler != null) {
							Message msg = new Message();
							msg.obj = url;
							PageFinishedHandler.sendMessage(msg);
						}
					}

					// Otherwise the default WebViewClient handling applies.
					@Override
					public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
					{
						Util.log("onReceivedHttpAuthRequest");
						if (isAuthTarget(host, realm)) {
							handler.proceed(AUTH_USER, AUTH_PASS);
						} else {
							super.onReceivedHttpAuthRequest(view, handler, host, realm);
						}
					}

					// Load errors are only logged here.
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						Util.log("onReceivedError");
					}

			});

		// 接管Web事件
		if (SET_WEBCHROMECLIENT)
			webView.setWebChromeClient(new WebChromeClient() {

				// 處理網頁載入進度
				public void onProgressChanged(WebView view, int progress) {
					PROGRESS = progress;
					// At 100 the dialog is dismissed and nulled, so the next load can create a new
					// one. Below 100, at most one dialog is created per load, and only when
					// SHOW_PROGRESS is set.
					if (progress == 100)
					{
						if (dialog != null)
						{
							dialog.dismiss();
						}
						dialog = null;
					}
					else
					{
						if (SHOW_PROGRESS)
						{
							if (dialog == null)
							{
								dialog = ProgressDialog.show(getActivity(), null, LOADING_TEXT);
								dialog.setCancelable(true);
							}
						}
					}
				}

				// The openFileChooser variants are not overrides; older WebView versions call them
				// by name. Each one stores the callback in mUM and starts a chooser from the
				// activity with FILECHOOSER_RESULTCODE.
				public void openFileChooser(ValueCallback<Uri> uploadMsg) {
					Util.log("openFileChooser");
					FileUpload = true;
					mUM = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				}

				// Unlike the other variants, this one accepts any MIME type.
				@SuppressWarnings("unused")
				public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
					Util.log("openFileChooser");
					FileUpload = true;
					mUM = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("*/*");
					getActivity().startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
				}

				public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
					Util.log("openFileChooser");
					FileUpload = true;
					mUM = uploadMsg;
					Intent i;
					// Below API 19 a gallery pick is used; from 19 on, the document picker is
					// used. Both target external images.
					if (Build.VERSION.SDK_INT < 19) {
						i = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					} else {
						i = new Intent(Intent.ACTION_OPEN_DOCUMENT,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					}
					i.addCategory(Intent.CATEGORY_OPENABLE);
					i.setType("image/*");
					getActivity().startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
				}

				// Offers a gallery picker, plus a camera capture when a camera app exists and a
				// temp file could be created. Returning true tells the WebView that this code will
				// answer filePathCallback.
				@TargetApi(Build.VERSION_CODES.LOLLIPOP)
				@Override
				public boolean onShowFileChooser(
						WebView webView,
						ValueCallback<Uri[]> filePathCallback,
						WebChromeClient.FileChooserParams fileChooserParams
				) {
					Util.log("onShowFileChooser");
					FileUpload = true;
					// A pending callback is answered with null before being replaced, so no
					// earlier request is left waiting.
					if (mUMA != null) {
						mUMA.onReceiveValue(null);
					}
					mUMA = filePathCallback;
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
						File photoFile = null;
						try {
							photoFile = createImageFile();
							takePictureIntent.putExtra("PhotoPath", mCM);
						} catch (IOException ex) {
							// Error occurred while creating the File
						}
						// mCM is set only after the file exists. When creation failed, the camera
						// option is dropped.
						if (photoFile != null) {
							mCM = "file:" + photoFile.getAbsolutePath();
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
						} else {
							takePictureIntent = null;
						}
					}
					Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
					contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
					contentSelectionIntent.setType("image/*");

					// With no camera intent, the chooser shows only the gallery content picker.
					Intent[] intentArray;
					if (takePictureIntent != null) {
						intentArray = new Intent[]{takePictureIntent};
					} else {
						intentArray = new Intent[0];
					}

					Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
					chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
					chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
					// The result goes to the activity, which has to forward it to this fragment's
					// onActivityResult for mUMA to be answered.
					getActivity().startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
					return true;
				}
			});

		return true;
	}

	private boolean isAuthTarget(String host, String realm) {
		String authHost = AUTH_HOST;
		if (authHost.isEmpty() && URL != null)
			authHost = Uri.parse(URL).getHost();
		if (authHost == null || host == null || !authHost.equalsIgnoreCase(host))
			return false;
		return AUTH_REALM.isEmpty() || AUTH_REALM.equals(realm);
	}

	//自定義檔頭只送往URL的主機
	private boolean isHeaderTarget(String url) {
		String host = Uri.parse(url).getHost();
		return URL != null && host != null && host.equalsIgnoreCase(Uri.parse(URL).getHost());
	}

	/**
	 * The name is "img_" plus a yyyyMMdd_HHmmss timestamp and a random suffix from createTempFile,
	 * with ".jpg", in the public Pictures directory. It throws IOException if the file cannot be
	 * created.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		@SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageFileName = "img_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}

	/**
	 * Does nothing before the view exists, and sends HEADERS only when it is non-empty.
	 */
	public void loadURL(String url)
	{
		if (webView != null) {
			if (HEADERS.size() > 0) {
				webView.loadUrl(url, HEADERS);
			} else
				webView.loadUrl(url);
		}
	}

	/**
	 * Uses only the given headers, ignoring HEADERS.
	 */
	public void loadURL(String url, HashMap<String, String> headers)
	{
		if (webView != null) {
			webView.loadUrl(url, headers);
		}
	}

	public void loadHTML(String html)
	{
		if (webView != null) {
			// Loaded as UTF-8 HTML with no base URL and no history URL.
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}
	}

	/**
	 * Goes through loadURL, so HEADERS are sent.
	 */
	public void loadHome()
	{
		loadURL(URL);
	}

	public void refresh()
	{
		Util.log("WebViewFragment.refresh");
		if (webView != null) {
			webView.reload();
		}
	}

	/**
	 * Runs only when AUTO_REFRESH is set or the delayed first load is still pending (DELAY above
	 * 0), and in the second case it takes over that load. With DELAY 0 and AUTO_REFRESH false,
	 * nothing happens.
	 */
	public void refreshAuto()
	{
		Util.log("WebViewFragment.refreshAuto");
		//網頁尚未建立時由預載延遲載入; 只有Html時不需更新
		if (webView == null || URL == null)
			return;
		boolean d = (DELAY > 0);
		if (d)
			DELAY = -1;
		if ((AUTO_REFRESH) || (d))
		{
			if (Util.isConnect())
			{
				// While Offline, the view holds NO_CONNECT, so the URL is loaded afresh rather
				// than reloaded.
				if (Offline) {
					Offline = false;
					loadURL(URL);
				}
				else
				if (d)
					loadURL(URL);
				else
					refresh();
			}
			else
			{
				// Offline, file URLs are reloaded. Other URLs switch to cache-first and then show
				// either NO_CONNECT or the cached page, depending on CHECK_CONNECT.
				Offline = true;
				if (URL.startsWith("file:///"))
					refresh();
				else {
					if (webView != null)
						webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); //優先使用快取
					if (CHECK_CONNECT)
						loadHTML(NO_CONNECT);
					else
						loadURL(URL);
				}
			}
		}
	}


	/**
	 * The branch is chosen by API level. On 21 and above, results are built only for RESULT_OK
	 * with the matching request code; otherwise mUMA receives null, which cancels the upload. Each
	 * branch clears its callback so it is answered once.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= 21) {
			Uri[] results = null;
			//Check if response is positive
			if (resultCode == Activity.RESULT_OK) {
				if (requestCode == FILECHOOSER_RESULTCODE) {
					if (null == mUMA) {
						return;
					}
					// A null intent means the camera was used, so the saved photo path is
					// returned.
					if (intent == null) {
						//Capture Photo if no image available
						if (mCM != null) {
							results = new Uri[]{Uri.parse(mCM)};
						}
					} else {
						String dataString = intent.getDataString();
						if (dataString != null) {
							results = new Uri[]{Uri.parse(dataString)};
						}
					}
				}
			}
			if (mUMA != null) {
				mUMA.onReceiveValue(results);
			}
			mUMA = null;
		} else if (Build.VERSION.SDK_INT == 19 && mUMA2 != null) {
			// Same pattern as above, but with String paths instead of Uris.
			String[] results = null;
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUMA2)
					return;
				if (intent == null) {
					//Capture Photo if no image available
					if (mCM != null) {
						results = new String[]{mCM};
					}
				} else {
					String dataString = intent.getDataString();
					if (dataString != null) {
						results = new String[]{dataString};
					}
				}
			}
			if (mUMA2 != null)
				mUMA2.onReceiveValue(results);
			mUMA2 = null;
		} else {
			if (requestCode == FILECHOOSER_RESULTCODE) {
				if (null == mUM) return;
				// The result is null when the picker was cancelled or returned no intent.
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
				if (mUM != null)
					mUM.onReceiveValue(result);
				mUM = null;
			}
		}
	}

	/**
	 * Pagers call this when the page becomes visible. getActivity is checked because it can be
	 * called while the fragment is not attached.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Util.log("WebViewFragment.setUserVisibleHint");
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			refreshAuto();
			if (getActivity() != null)
				getActivity().setRequestedOrientation(ORIENTATION);
		}
	}

	/**
	 * Runs the same refresh and orientation steps as setUserVisibleHint when a fragment
	 * transaction shows this fragment.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		Util.log("WebViewFragment.onHiddenChanged");
		if (!hidden) {
			refreshAuto();
			if (getActivity() != null)
				getActivity().setRequestedOrientation(ORIENTATION);
		}
	}
}
