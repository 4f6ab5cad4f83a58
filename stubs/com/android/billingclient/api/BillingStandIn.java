// Stand-in for the Play store behind the billing client: a catalogue and the purchases it holds, filled by a test or the example.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The store every {@link BillingClient} of the stand-in answers from. Nothing is ever paid here on
 * its own: only {@link #addPurchase} adds a purchase.
 */
public final class BillingStandIn {

    /** The country code getBillingConfigAsync answers. */
    public static final String COUNTRY_CODE = "US";

    private static final List<ProductDetails> sProducts = new ArrayList<>();
    private static final List<Held> sPurchases = new ArrayList<>();

    private BillingStandIn() {
    }

    /** Empties the catalogue and the held purchases. */
    public static synchronized void reset() {
        sProducts.clear();
        sPurchases.clear();
    }

    /** Puts a product for sale, given as its details JSON. */
    public static synchronized void addProduct(String productDetailsJson) {
        try {
            sProducts.add(new ProductDetails(productDetailsJson));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Makes the store hold a purchase (paid or pending, as its JSON says) of the given product type. */
    public static synchronized void addPurchase(@BillingClient.ProductType String type, String originalJson,
                                                String signature) {
        try {
            sPurchases.add(new Held(type, new Purchase(originalJson, signature)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The purchases the store holds now, of every type. */
    public static synchronized List<Purchase> purchases() {
        List<Purchase> list = new ArrayList<>();
        for (Held held : sPurchases) {
            list.add(held.purchase);
        }
        return list;
    }

    static synchronized List<ProductDetails> products(List<QueryProductDetailsParams.Product> asked) {
        List<ProductDetails> list = new ArrayList<>();
        for (ProductDetails details : sProducts) {
            for (QueryProductDetailsParams.Product product : asked) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) {
                    list.add(details);
                    break;
                }
            }
        }
        return list;
    }

    static synchronized List<Purchase> purchases(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Held held : sPurchases) {
            if (held.type.equals(type)) {
                list.add(held.purchase);
            }
        }
        return list;
    }

    static synchronized void consume(String purchaseToken) {
        sPurchases.removeIf(held -> purchaseToken.equals(held.purchase.getPurchaseToken()));
    }

    static synchronized void acknowledge(String purchaseToken) {
        for (Held held : sPurchases) {
            if (purchaseToken.equals(held.purchase.getPurchaseToken())) {
                try {
                    JSONObject json = new JSONObject(held.purchase.getOriginalJson());
                    json.put("acknowledged", true);
                    held.purchase = new Purchase(json.toString(), held.purchase.getSignature());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static final class Held {
        final String type;
        Purchase purchase;

        Held(String type, Purchase purchase) {
            this.type = type;
            this.purchase = purchase;
        }
    }
}
