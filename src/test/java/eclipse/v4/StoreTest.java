/*
 * Tests the store, rating, settings and database manager fragments by embedding each in the
 * started activity. Each test then reads back the fragment's views, the activities it started and
 * the dialogs it opened. Billing goes through a BillingService subclass that install registers
 * with Robolectric, so binding the billing intent reaches it. Noting records requested skus in
 * buyRequests, and Paid reports fixed purchases. Before each test, AsyncTasks are set to run on
 * the calling thread, so a fragment's background work is done once embed's idle has run.
 */
package eclipse.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import billing.BillingService;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import eclipse.DB;
import eclipse.R;
import eclipse.activity.DatabaseManagerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The store pages, settings and the database manager in a started activity. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends WithStartedActivity {
  /**
   * Skus passed to Noting.getBuyIntent, in order; JUnit makes a new test instance per test, so
   * each test starts empty.
   */
  final List<String> buyRequests = new ArrayList<>();

  @Before
  public void runAsyncTasksInline() {
    // Background work of any AsyncTask runs inline on the caller; results posted to the main
    // looper arrive at the next idle.
    ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
  }

  /** The host's part: Robolectric answers the billing intent with service. */
  static void install(BillingService service) {
    Application app = RuntimeEnvironment.getApplication();
    // Registers the component, its intent filter for the BIND action, and the binder returned for
    // a BIND intent limited to BillingService.PACKAGE.
    ComponentName name = new ComponentName(BillingService.PACKAGE, BillingService.class.getName());
    shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
    shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(BillingService.BIND));
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BillingService.BIND).setPackage(BillingService.PACKAGE), name, service);
  }

  /** The store's service that notes each purchase asked of it. */
  class Noting extends BillingService {
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
      // Notes the sku, then lets the base class answer so the buy flow continues unchanged.
      buyRequests.add(sku);
      return super.getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
    }
  }

  /** Test code alone sets products paid: the buyer owns remove_ads and subscribes to premium. */
  static class Paid extends BillingService {
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
      Bundle answer = super.getPurchases(apiVersion, packageName, type, continuationToken);
      // The queried type picks the product: subs gets premium, any other type gets remove_ads.
      String sku = type.equals("subs") ? "premium" : "remove_ads";
      try {
        // The three lists are read in parallel, so each gets exactly one entry: the sku, its JSON
        // purchase record and a signature.
        answer.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(sku);
        // The record carries the sku as productId and a token built from it, token-premium or
        // token-remove_ads.
        answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku).put("purchaseState", 0).put("autoRenewing", true).toString());
        answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
      } catch (Exception e) {
        // JSONException is checked, so it is wrapped to keep the overridden signature.
        throw new IllegalStateException(e);
      }
      return answer;
    }
  }

  /**
   * Renders the row at position with no recycled view and returns title, price and the buy label,
   * or "-" when the button is not visible.
   */
  static List<String> row(ListView list, int position) {
    View row = list.getAdapter().getView(position, null, list);
    Button buy = (Button) row.findViewById(R.id.btnPurchase);
    return Arrays.asList(((TextView) row.findViewById(R.id.title)).getText().toString(), ((TextView) row.findViewById(R.id.priceText)).getText().toString(),
        buy.getVisibility() == View.VISIBLE ? buy.getText().toString() : "-");
  }

  @Test
  public void billingFragmentListsProductsAndAPurchaseStaysUnpaid() {
    install(new Noting());
    BillingFragment store = new BillingFragment();
    // PRODUCTS chooses which skus are listed, in this order.
    store.PRODUCTS = new String[] {"remove_ads", "premium"};
    embed(store);
    ListView list = (ListView) store.getView().findViewById(R.id.listView);
    // The label on the buy button differs between the one-time product and the subscription.
    assertEquals(Arrays.asList("Remove ads", "NT$30.00", "購買"), row(list, 0));
    assertEquals(Arrays.asList("Premium", "NT$90.00", "訂閱"), row(list, 1));
    // Clicking buy asks the service for a buy intent once; nothing completes the purchase, so
    // remove_ads stays unowned and its row is unchanged.
    list.getAdapter().getView(0, null, list).findViewById(R.id.btnPurchase).performClick();
    idle();
    assertEquals(Arrays.asList("remove_ads"), buyRequests);
    assertFalse(store.getBillingProcessor().isPurchased("remove_ads"));
    assertEquals(Arrays.asList("Remove ads", "NT$30.00", "購買"), row(list, 0));
  }

  @Test
  public void billing2FragmentShowsOwnedAndSubscribedLabelsWithoutButtons() {
    install(new Paid());
    // An array lets the anonymous handler set the flag from inside its callback.
    final boolean[] ready = {false};
    // The processor binds to the service installed above; onBillingInitialized fires once idle
    // lets the bind connect.
    BillingProcessor bp = new BillingProcessor(activity, "", new BillingProcessor.IBillingHandler() {
      public void onProductPurchased(String productId, TransactionDetails details) {}
      public void onPurchaseHistoryRestored() {}
      public void onBillingError(int errorCode, Throwable error) {}
      public void onBillingInitialized() { ready[0] = true; }
    });
    idle();
    assertEquals(true, ready[0]);
    // The fragment receives an initialized processor, so Paid's purchases are known when its list
    // is built.
    Billing2Fragment store = new Billing2Fragment(bp);
    store.PRODUCTS = new String[] {"remove_ads", "premium", "unknown"};
    embed(store);
    ListView list = (ListView) store.getView().findViewById(R.id.listView);
    // Three skus give only two rows: unknown is left out.
    assertEquals(2, list.getCount());
    // Owned and subscribed products show a status in place of the price and hide the buy button.
    assertEquals(Arrays.asList("Remove ads", "已購買", "-"), row(list, 0));
    assertEquals(Arrays.asList("Premium", "已訂閱", "-"), row(list, 1));
  }

  @Test
  public void rateFragmentOpensTheStorePageAfterAskingWhenToldTo() {
    // Without SHOW_CONFIRM the fragment opens the store page as soon as it is embedded.
    RateFragment rate = new RateFragment();
    rate.PACKAGE_NAME = "net.talraren.tenderassist";
    embed(rate);
    Intent store = shadowOf(activity).getNextStartedActivity();
    // The package name is put into a market details URI.
    assertEquals("market://details?id=net.talraren.tenderassist", store.getDataString());

    RateFragment asking = new RateFragment();
    asking.PACKAGE_NAME = "net.talraren.tenderassist";
    asking.SHOW_CONFIRM = true;
    asking.CONFIRM_MESSAGE = "給個好評？";
    embed(asking);
    // With SHOW_CONFIRM nothing starts until the dialog's positive button is clicked.
    assertNull(shadowOf(activity).getNextStartedActivity());
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("給個好評？", shadowOf(confirm).getMessage().toString());
    confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertEquals("market://details?id=net.talraren.tenderassist", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void settingFragmentSummariesFollowTheValues() {
    SettingFragment settings = new SettingFragment();
    // PREFERENCES_XML chooses the preference screen to inflate.
    settings.PREFERENCES_XML = R.xml.preferences;
    embed(settings);
    EditTextPreference pages = (EditTextPreference) settings.findPreference("pageTender");
    // Each EditTextPreference's summary shows its current value.
    assertEquals("1", pages.getSummary().toString());
    ((EditTextPreference) settings.findPreference("filterKeyword")).setText("大學");
    // Setting a value updates the summary at once, with no further call.
    assertEquals("大學", settings.findPreference("filterKeyword").getSummary().toString());
  }

  @Test
  public void databaseManagerFragmentOpensTheManagerOnTheCurrentDatabase() {
    // The manager works on the database opened by DB.init, so init and the table must come first;
    // DB.close at the end releases it.
    DB.init(activity, "manager.db");
    DB.exec("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT)");
    DB.exec("INSERT INTO item VALUES (1, 'bolt')");
    embed(new DatabaseManagerFragment());
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(DatabaseManagerActivity.class.getName(), started.getComponent().getClassName());
    DatabaseManagerActivity manager = Robolectric.buildActivity(DatabaseManagerActivity.class, started).setup().get();
    // The manager's list is the content view's first child and starts out listing the table names
    // in DB.getAllTable order.
    ListView list = (ListView) ((android.view.ViewGroup) manager.findViewById(android.R.id.content)).getChildAt(0);
    int item = DB.getAllTable().indexOf("item");
    assertEquals("item", list.getItemAtPosition(item));
    // Clicking a table name titles the activity with it and fills the list with that table's rows,
    // each printed as a map of column to value.
    list.performItemClick(null, item, item);
    assertEquals("item", manager.getTitle().toString());
    assertEquals("{name=bolt, id=1}", list.getItemAtPosition(0).toString());
    DB.close();
  }
}
