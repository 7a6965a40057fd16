/*
 * Tests the web view and map fragments, either embedded or shown as dialogs. Each test then reads
 * what the shadow web view last loaded, its extra headers and its client, or where the map camera
 * points. WebViewClient callbacks are called directly with requests built by request, so no page
 * is ever rendered. The cache test uses a ProcurementSite that is started first and stopped in
 * finally whatever the outcome.
 */
package eclipse.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.google.android.gms.maps.model.LatLng;

import eclipse.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Arrays;

import procurement.ProcurementSite;

/** The web and map views, embedded and as dialogs, through their own public calls. */
@RunWith(RobolectricTestRunner.class)
public class WebAndMapTest extends WithStartedActivity {

  /**
   * Builds a WebResourceRequest as a dynamic proxy: getUrl parses url and every other method
   * returns null, so a primitive-returning method such as isForMainFrame would throw
   * NullPointerException on unboxing.
   */
  static WebResourceRequest request(final String url) {
    return (WebResourceRequest) java.lang.reflect.Proxy.newProxyInstance(WebAndMapTest.class.getClassLoader(), new Class[] {WebResourceRequest.class},
        (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
  }

  @Test
  public void webViewFragmentLoadsTheURLWithHeadersAndUserAgentEmbeddedAndAsADialog() {
    WebViewFragment page = new WebViewFragment();
    page.URL = "http://example.org/page";
    page.setAuthorizationBasic("amy", "secret");
    page.addHeader("X-App", "tender");
    page.USER_AGENT_APPEND = "app/1";
    // DELAY postpones the load by that many milliseconds, which later(10) then lets pass.
    page.DELAY = 10;
    page.setUserVisibleHint(true);
    embed(page);
    later(10);
    ShadowWebView web = shadowOf(page.webView);
    assertEquals("http://example.org/page", web.getLastLoadedUrl());
    // setAuthorizationBasic sends the Basic scheme with encoded credentials, and headers from
    // addHeader travel in the same map.
    assertEquals("Basic YW15OnNlY3JldA==", web.getLastAdditionalHttpHeaders().get("Authorization"));
    assertEquals("tender", web.getLastAdditionalHttpHeaders().get("X-App"));
    // The appended text is joined to the default user agent after a space.
    assertTrue(page.webView.getSettings().getUserAgentString().endsWith(" app/1"));

    WebViewFragment dialog = new WebViewFragment();
    // HTML is loaded as data rather than from a URL, and as a dialog the fragment gets a close
    // button labelled Util.DIALOG_CLOSE.
    dialog.HTML = "<b>hello</b>";
    dialog.setAuthorizationJWT("token");
    AlertDialog shown = show(dialog);
    assertEquals(Util.DIALOG_CLOSE, shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    assertEquals("<b>hello</b>", shadowOf(dialog.webView).getLastLoadDataWithBaseURL().data);
    // JWT authorization uses the Bearer scheme; only the HEADERS map is checked here.
    assertEquals("Bearer token", dialog.HEADERS.get("Authorization"));
  }

  @Test
  public void webViewFragmentShowsTheOfflinePageOnlyWhenCheckingTheConnection() {
    // With no active network, the connection check sees the device as offline.
    shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    WebViewFragment checking = new WebViewFragment();
    checking.URL = "http://example.org/";
    embed(checking);
    assertTrue(checking.Offline);
    // When offline, NO_CONNECT is shown in place of the URL.
    assertEquals(checking.NO_CONNECT, shadowOf(checking.webView).getLastLoadDataWithBaseURL().data);
    WebViewFragment trusting = new WebViewFragment();
    trusting.URL = "http://example.org/";
    // CHECK_CONNECT false skips the check, so the URL loads even with no network.
    trusting.CHECK_CONNECT = false;
    embed(trusting);
    assertFalse(trusting.Offline);
    assertEquals("http://example.org/", shadowOf(trusting.webView).getLastLoadedUrl());
    WebViewFragment html = new WebViewFragment();
    html.HTML = "<p>saved</p>";
    html.AUTO_REFRESH = true;
    // With HTML set, the same offline device still loads the stored HTML, and becoming visible
    // with AUTO_REFRESH on leaves it loaded.
    embed(html).setUserVisibleHint(true);
    assertEquals("<p>saved</p>", shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
  }

  @Test
  public void webViewFragmentHandsPhoneMailAndExternalLinksToOtherApps() {
    WebViewFragment page = new WebViewFragment();
    page.URL = "https://example.com/";
    page.setAuthorizationToken("secret");
    embed(page);
    WebViewClient client = shadowOf(page.webView).getWebViewClient();
    // A link to another host returns false, so the web view follows it itself. A link on the
    // page's own host returns true, and the fragment reloads it with its headers, here the Token
    // scheme.
    assertFalse(client.shouldOverrideUrlLoading(page.webView, request("https://example.org/next")));
    assertTrue(client.shouldOverrideUrlLoading(page.webView, request("https://example.com/next")));
    assertEquals("Token secret", shadowOf(page.webView).getLastAdditionalHttpHeaders().get("Authorization"));
    // Each row gives the link, the action of the intent it should start, and that intent's data;
    // the external: prefix is removed before viewing.
    String[][] links = {
        {"tel:0212345678", Intent.ACTION_DIAL, "tel:0212345678"},
        {"mailto:amy@example.org", Intent.ACTION_SENDTO, "mailto:amy@example.org"},
        {"external:https://example.org/file.pdf", Intent.ACTION_VIEW, "https://example.org/file.pdf"}};
    for (String[] link : links) {
      // Every such link is consumed by the fragment and starts one activity, which
      // getNextStartedActivity takes in order.
      assertTrue(client.shouldOverrideUrlLoading(page.webView, request(link[0])));
      Intent sent = shadowOf(activity).getNextStartedActivity();
      assertEquals(Arrays.asList(link[1], link[2]), Arrays.asList(sent.getAction(), sent.getDataString()));
    }
  }

  @Test
  public void advancedWebViewFragmentLoadsURLOrHTML() {
    AdvancedWebViewFragment page = new AdvancedWebViewFragment();
    page.URL = "https://example.org/advanced";
    page.AUTO_REFRESH = true;
    page.setUserVisibleHint(true);
    embed(page);
    assertEquals("https://example.org/advanced", shadowOf(page.webView).getLastLoadedUrl());
    AdvancedWebViewFragment html = new AdvancedWebViewFragment();
    html.HTML = "<i>advanced</i>";
    show(html);
    assertEquals("<i>advanced</i>", shadowOf(html.webView).getLastLoadDataWithBaseURL().data);
  }

  @Test
  public void cacheWebViewFragmentPreloadsReportsAndClearsCachedPages() throws Exception {
    ProcurementSite site = ProcurementSite.start();
    try {
      String list = "http://web.pcc.gov.tw/tps/pss/tender.do?pageIndex=1";
      String missing = "http://web.pcc.gov.tw/tps/none.do";
      CacheWebViewFragment page = embed(new CacheWebViewFragment());
      // preload fetches each URL; a page that cannot be fetched is not cached and has no cache
      // file.
      page.preload(new java.util.ArrayList(Arrays.asList(list, missing)));
      assertTrue(page.isCached(list));
      // The cached file holds the whole page, through its closing html tag.
      assertTrue(new String(java.nio.file.Files.readAllBytes(page.getCacheFile(list).toPath()), "UTF-8").contains("</html>"));
      assertFalse(page.isCached(missing));
      assertNull(page.getCacheFile(missing));
      page.clearCache();
      assertFalse(page.isCached(list));

      WebViewClient plain = shadowOf(page.webView).getWebViewClient();
      // By default the client does not intercept, returning null, so browsing caches nothing.
      assertNull(plain.shouldInterceptRequest(page.webView, request(list)));
      assertFalse(page.isCached(list));
      CacheWebViewFragment all = new CacheWebViewFragment();
      // CACHE_ALL_URL makes the client answer requests itself and store each page it fetches.
      all.CACHE_ALL_URL = true;
      embed(all);
      assertNotNull(shadowOf(all.webView).getWebViewClient().shouldInterceptRequest(all.webView, request(list)));
      assertTrue(all.isCached(list));
    } finally {
      site.stop();
    }
  }

  @Test
  public void mapView3FragmentGivesThePageTheLocationAndZoom() throws Exception {
    MapView3Fragment map = new MapView3Fragment();
    // LOCATION here is a latitude, longitude string with a space after the comma.
    map.LOCATION = "25.0330, 121.5654";
    map.ZOOM = 16;
    embed(map);
    // The map is an asset page, and the location reaches it through the JavaScript interface
    // registered as android.
    assertEquals("file:///android_asset/GoogleMap.html", shadowOf(map.webView).getLastLoadedUrl());
    Object android = shadowOf(map.webView).getJavascriptInterface("android");
    double[] seen = new double[3];
    String[] names = {"getLatitude", "getLongitude", "getZoom"};
    for (int i = 0; i < 3; i++) {
      // The interface's class may not be public, so its methods are reached by reflection with
      // setAccessible; each returns a double.
      Method m = android.getClass().getMethod(names[i]);
      m.setAccessible(true);
      seen[i] = (double) m.invoke(android);
    }
    // The values come back as doubles: 25.0330 prints as 25.033 and zoom 16 as 16.0.
    assertEquals("[25.033, 121.5654, 16.0]", Arrays.toString(seen));
  }

  @Test
  public void mapViewFragmentMovesItsMapToTheLocation() {
    MapViewFragment embedded = new MapViewFragment();
    // LOCATION takes a LatLng here and a string in the dialog case below.
    embedded.LOCATION = new LatLng(22.6273, 120.3014);
    embedded.ZOOM = 12;
    embed(embedded);
    // The camera is checked after the view is rebuilt, so the location and zoom must be applied
    // again on recreation.
    leaveAndComeBack();
    assertTrue(embedded.getView() instanceof android.view.ViewGroup);
    assertEquals(120.3014, embedded.map.getCameraPosition().target.longitude, 0);
    assertEquals(12f, embedded.map.getCameraPosition().zoom, 0);
    MapViewFragment dialog = new MapViewFragment();
    // As a dialog, the location may be a comma-separated string with no space.
    dialog.LOCATION = "24.1477,120.6736";
    show(dialog);
    assertEquals(24.1477, dialog.map.getCameraPosition().target.latitude, 0);
    // A string that is not a coordinate pair yields no location.
    assertNull(Util.getMapLocation("north"));
  }
}
