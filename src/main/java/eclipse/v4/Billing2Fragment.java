/*
 * Lists in-app products from a BillingProcessor with title and price, and starts a purchase when a
 * row's button is pressed. refresh() rebuilds the list from PRODUCTS each time, skipping IDs the
 * processor has no details for. It swaps the price text for a purchased or subscribed label, which
 * the adapter then uses to hide the buy button. refresh() runs when the view is created, 500 ms
 * after attach, when the fragment is unhidden, and on any handler message. It does nothing until a
 * processor is set and Util.isReadyToPurchase reports true.
 */
package eclipse.v4;

import android.annotation.SuppressLint;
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

import eclipse.R;
import eclipse.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class Billing2Fragment extends Fragment {

    /**
     * Product IDs looked up on each refresh; the list shows them in this order.
     */
    public String[] PRODUCTS={""};
    public String LICENSE_KEY = "";
    public String MERCHANT_ID = "YOUR_MERCHANT_ID";
    /**
     * Set through the constructor or setBillingProcessor; onActivityResult calls it directly, so
     * it must be set before results arrive.
     */
    public BillingProcessor bp = null;

    ViewGroup layout;
    ListView listView;
    /**
     * Rows are Hashtables of strings keyed by field name; refresh replaces the list each time, and
     * the click listener and ProductAdapter read it by position.
     */
    ArrayList Products;
    /**
     * Any message sent here triggers refresh, so any sender can make the list redraw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refresh();
        }
    };

    /**
     * The system needs a public no-argument constructor to recreate the fragment; the processor
     * must then be set again through setBillingProcessor.
     */
    public Billing2Fragment() {}

    public Billing2Fragment(BillingProcessor bp) {
        this.bp=bp;
    }

    public void setBillingProcessor(BillingProcessor bp) {
        this.bp=bp;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        layout = (ViewGroup)inflater.inflate(R.layout.fragment_billing2,container,false);
        listView = (ListView) layout.findViewById(R.id.listView);

        refresh();

        return layout;
    }

    private void showToast(String text) {

        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    void refresh() {

        Util.log("Billing2Fragment.refresh()");

        // Before a processor is set or billing is ready, the current list is left unchanged.
        if (bp==null) {
            return;
        }
        
        if (!Util.isReadyToPurchase()) {
            Util.log("isReadyToPurchase: false");
            return;
        }

        Products = new ArrayList();
        for (String PRODUCT_ID:PRODUCTS) {

            Hashtable postData = new Hashtable();

            SkuDetails skuDetails = bp.getPurchaseListingDetails(PRODUCT_ID);

            if (skuDetails==null) {
               Util.log("\""+PRODUCT_ID+"\" not ready!");
               continue;
            }

            // Keeps only the text before "(", trimmed, so "Pro (App)" becomes "Pro".
            String title = Util.left(skuDetails.title,"(").trim(); // 移除title結尾的括號內容

            postData.put("productId",skuDetails.productId);
            postData.put("title",title);
            postData.put("description",skuDetails.description);
            postData.put("isSubscription",String.valueOf(skuDetails.isSubscription));
            postData.put("currency",skuDetails.currency);
            postData.put("priceValue",String.valueOf(skuDetails.priceValue));
            postData.put("priceText",skuDetails.priceText);

            // The subscribed check runs second, so if both hold, the subscribed label wins;
            // ProductAdapter compares against these labels to hide the button.
            if (bp.isPurchased(skuDetails.productId))
                postData.put("priceText", getString(R.string.billing_purchased));
            if (bp.isSubscribed(skuDetails.productId))
                postData.put("priceText", getString(R.string.billing_subscribed));

            Products.add(postData);
        }

        // SimpleAdapter binds only title and priceText; getView sets up the purchase button.
        SimpleAdapter adapter = new ProductAdapter(getActivity(), Products,
                R.layout.listview_item_billing,
                new String[] {"title", "priceText"},
                new int[] {R.id.title, R.id.priceText});

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes Products directly because the list has no header rows.
                Hashtable postData = (Hashtable)Products.get(position);

                showToast((String)postData.get("description"));
            }
        });
    }

    public class ProductAdapter extends SimpleAdapter {

        private List<? extends Map<String, ?>> mData;

        public ProductAdapter(Context context,
                                     List<? extends Map<String, String>> data, int resource,
                                     String[] from, int[] to) {
            super(context, data, resource, from, to);
            mData = data;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Reads the outer Products list, which is the same list refresh passed in as data.
            final Hashtable postData = (Hashtable)Products.get(position);
            String priceText = (String)postData.get("priceText");
            String isSubscription = (String)postData.get("isSubscription");

            Button btnPurchase = (Button) view.findViewById(R.id.btnPurchase);
            // isSubscription was stored with String.valueOf(boolean), so it is exactly "true" or
            // "false".
            if (isSubscription.equals("true"))
                btnPurchase.setText(R.string.billing_subscribe);
            else
                btnPurchase.setText(R.string.billing_purchase);

            // A row counts as owned when its price text equals one of the labels set in refresh.
            // INVISIBLE keeps the button's space so rows stay aligned.
            if (priceText.equals(getString(R.string.billing_purchased))
                    ||priceText.equals(getString(R.string.billing_subscribed))) {
                btnPurchase.setVisibility(View.INVISIBLE);
            } else {
                btnPurchase.setVisibility(View.VISIBLE);
            }

            btnPurchase.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Readiness is checked again at click time, since it may differ from when the
                    // list was drawn.
                    if (Util.isReadyToPurchase()) {
                        String productId = (String) ((Hashtable)Products.get(position)).get("productId");
                        bp.purchase(getActivity(), productId);
                    }
                    else {
                        showToast(getString(R.string.billing_try_later));
                    }
                }
            });
            return view;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Util.log("BillingFragment.onActivityResult()");

        // Pass on the activity result to the helper for handling
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        Util.log("Billing2Fragment.onAttach");
        super.onAttach(activity);

        // Refreshes again 500 ms later; if billing is still not ready then, that call returns
        // without change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 500); // 延遲500ms呼叫
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {

        if (!hidden) {
            Util.log("Billing2Fragment.onHiddenChanged");
            refresh();
        }
    }
}
