/*
 * Stand-in for Google Play's in-app billing service (not on any machine here): answers the
 * IInAppBillingService calls from its own product list (products.tsv beside this folder). Billing
 * is supported and product details are given, but nothing is ever paid: every purchase is answered
 * as cancelled by the user and every purchase query as owning nothing.
 */
package billing;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingService extends IInAppBillingService.Stub {
  public static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
  public static final String PACKAGE = "com.android.vending";
  static final int OK = 0, USER_CANCELED = 1, ITEM_NOT_OWNED = 8;

  /** Product id to its details, as the store lists them. */
  final Map<String, JSONObject> products = new LinkedHashMap<>();

  public BillingService() {
    try {
      List<String> lines = Files.readAllLines(Paths.get("stubs/billing/products.tsv"), StandardCharsets.UTF_8);
      String[] keys = lines.get(0).split("\t");
      for (String line : lines.subList(1, lines.size())) {
        String[] values = line.split("\t", -1);
        JSONObject product = new JSONObject();
        for (int i = 0; i < keys.length; i++) product.put(keys[i], keys[i].equals("price_amount_micros") ? (Object) Long.parseLong(values[i]) : values[i]);
        products.put(values[0], product);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public int isBillingSupported(int apiVersion, String packageName, String type) {
    return OK;
  }

  @Override
  public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
    return OK;
  }

  @Override
  public int stub(int apiVersion, String packageName, String type) {
    return OK;
  }

  /** Details of each known product asked for, whatever type is asked: a subscription shows in a product list too. */
  @Override
  public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
    ArrayList<String> details = new ArrayList<>();
    for (String id : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
      JSONObject product = products.get(id);
      if (product != null) details.add(product.toString());
    }
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", OK);
    answer.putStringArrayList("DETAILS_LIST", details);
    return answer;
  }

  /** No purchase goes through: the buyer cancels every one. */
  @Override
  public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", USER_CANCELED);
    return answer;
  }

  @Override
  public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
    return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
  }

  @Override
  public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
    return getBuyIntent(apiVersion, packageName, sku, type, developerPayload);
  }

  /** Nothing is owned. */
  @Override
  public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
    Bundle answer = new Bundle();
    answer.putInt("RESPONSE_CODE", OK);
    answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
    answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
    answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
    return answer;
  }

  @Override
  public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
    return getPurchases(apiVersion, packageName, type, continuationToken);
  }

  @Override
  public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
    return ITEM_NOT_OWNED;
  }
}
