/*
 * Shows a list of in-app products with their prices, and lets the user buy or subscribe to each
 * one through an anjlab BillingProcessor. onCreateView inflates the list and creates the processor
 * from the license key and merchant id fields, so PRODUCTS, LICENSE_KEY and MERCHANT_ID must be
 * set before the view is created. When billing initializes, the handler sets readyToPurchase,
 * loads owned purchases and calls refresh. refresh rebuilds the Products rows and the adapter, and
 * a finished purchase or showing the fragment again also calls it. Purchase results come back
 * through onActivityResult, and onDestroy releases the processor.
 */
package eclipse.v4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

import eclipse.R;
import eclipse.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class BillingFragment extends Fragment {
    ViewGroup layout;
    ListView listView;
    /**
     * Rows built by refresh, one Hashtable of string values for each SKU whose details were found.
     * The item click handler and the row views read it by position, so it must stay in the
     * adapter's order.
     */
    ArrayList Products;
    /**
     * SKU ids are queried in this order; the default holds a single empty id.
     */
    public String[] PRODUCTS = {""};
    public String LICENSE_KEY = "";
    public String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private BillingProcessor bp = null;
    /**
     * Set only in onBillingInitialized, so purchase button clicks before then do nothing.
     */
    private boolean readyToPurchase = false;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (ViewGroup) inflater.inflate(R.layout.fragment_billing, container, false);
        listView = (ListView) layout.findViewById(R.id.listView);
        // Only warns with a toast; the processor is still created below.
        if (!BillingProcessor.isIabServiceAvailable(getActivity())) {
            showToast(getString(R.string.billing_version));
        }

        bp = new BillingProcessor(getActivity(), LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails transactionDetails) {
                Util.log("onProductPurchased: " + productId);
                refresh();
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                Util.log("onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                Util.log("onBillingInitialized");
                readyToPurchase = true;
                Util.log("loadOwnedPurchasesFromGoogle");
                // Owned purchases are loaded before refresh so that isPurchased and isSubscribed
                // in refresh can see them.
                bp.loadOwnedPurchasesFromGoogle();
                refresh();
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Util.log("onPurchaseHistoryRestored");
                for (String sku : bp.listOwnedProducts())
                    Util.log("Owned Managed Product: " + sku);
                for (String sku : bp.listOwnedSubscriptions())
                    Util.log("Owned Subscription: " + sku);
            }
        });
        return layout;
    }

    public BillingProcessor getBillingProcessor() {
        return bp;
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds Products from scratch on each call and replaces the list adapter and the click
     * listener. SKUs whose listing details are null are skipped, so the list can be shorter than
     * PRODUCTS. Uses bp and listView directly, so it needs onCreateView to have run.
     */
    void refresh() {
        Util.log("refresh()");
        Products = new ArrayList();

        for (String sku : PRODUCTS) {
            Hashtable p = new Hashtable();
            SkuDetails skuDetails = bp.getPurchaseListingDetails(sku);
            if (skuDetails == null) {
                Util.log("\"" + sku + "\" not ready!");
                continue;
            }
            // The title shown is the trimmed result of Util.left with "(", not the raw store
            // title.
            String title = Util.left(skuDetails.title, "(").trim();

            p.put("productId", skuDetails.productId);
            p.put("title", title);
            p.put("description", skuDetails.description);
            // Stored as the string "true" or "false", which ProductAdapter compares with "true".
            p.put("isSubscription", String.valueOf(skuDetails.isSubscription));
            p.put("currency", skuDetails.currency);
            p.put("priceValue", String.valueOf(skuDetails.priceValue));
            p.put("priceText", skuDetails.priceText);
            // An owned item's price text is replaced by a label. The subscription check runs
            // second, so if both hold, the subscribed label wins. ProductAdapter hides the
            // purchase button by comparing priceText with these same labels.
            if (bp.isPurchased(skuDetails.productId)) p.put("priceText", getString(R.string.billing_purchased));
            if (bp.isSubscribed(skuDetails.productId)) p.put("priceText", getString(R.string.billing_subscribed));
            Products.add(p);
        }

        ProductAdapter productAdapter = new ProductAdapter(getActivity(), Products, R.layout.listview_item_billing, new String[]{"title", "priceText"}, new int[]{R.id.title, R.id.priceText});
        listView.setAdapter(productAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hashtable p = (Hashtable) Products.get(position);
                showToast((String) p.get("description"));
            }
        });
    }

    /**
     * Gives the processor the first chance at the purchase flow's result; results it does not
     * handle go to the base fragment.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("BillingFragment.onActivityResult()");
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void onDestroy() {
        // bp is still null if the view was never created.
        if (bp != null) bp.release();
        super.onDestroy();
    }

    /**
     * SimpleAdapter that fills in title and priceText, then sets up each row's purchase button.
     */
    public class ProductAdapter extends SimpleAdapter {
        private List<? extends Map<String, ?>> mData;

        public ProductAdapter(Context context, List<? extends Map<String, String>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
            mData = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            // Reads from Products rather than mData, so both must be the same list, as refresh
            // makes them.
            Hashtable p = (Hashtable) Products.get(position);
            String priceText = (String) p.get("priceText");
            String isSubscription = (String) p.get("isSubscription");
            Button btnPurchase = (Button) v.findViewById(R.id.btnPurchase);
            if (isSubscription.equals("true"))
                btnPurchase.setText(R.string.billing_subscribe);
            else
                btnPurchase.setText(R.string.billing_purchase);
            // Hidden with INVISIBLE rather than GONE, so the row keeps its layout space.
            if (priceText.equals(getString(R.string.billing_purchased)) || priceText.equals(getString(R.string.billing_subscribed)))
                btnPurchase.setVisibility(View.INVISIBLE);
            else
                btnPurchase.setVisibility(View.VISIBLE);

            // The position is captured at bind time, and a recycled row gets a new listener each
            // time it is bound.
            btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (readyToPurchase) {
                        Hashtable p = (Hashtable) Products.get(position);
                        String productId = (String) p.get("productId");
                        bp.purchase(getActivity(), productId);
                    }
                }
            });
            return v;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refreshes each time the fragment becomes visible again, so the purchase state shown is
        // current.
        if (!hidden) refresh();
    }
}
