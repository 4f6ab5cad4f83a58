/*
 * Keeps the product catalogue read from the "products" config in an eager singleton, and every
 * method takes the same lock on its list. PlatformWrapper.init fills the list, getProductsInfo
 * hands the store a copy to fill, and pay looks up entries by product_id. Lookups by store product
 * id search the same list. The entries are shared objects, so store data written into them is seen
 * by every later lookup.
 */
package com.obterex.sdk.fpx.platform.product;

import android.text.TextUtils;

import com.fun.sdk.base.log.FunLog;
import com.fun.sdk.base.utils.FunJson;
import com.obterex.sdk.fpx.core.data.FPXProductData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The products of the config; the pay channel fills their store fields in place. */
public class ProductManager {
    private static final ProductManager mInstance = new ProductManager();

    private final List<FPXProductData> mProducts = new ArrayList<>();

    public static ProductManager getInstance() {
        return mInstance;
    }

    private ProductManager() {
    }

    /** Replaces the products with the config's entries, in their order. */
    public synchronized void init(JSONArray products) {
        // Clearing first means a second init replaces the products instead of adding to them. A
        // null array leaves the list empty.
        mProducts.clear();
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject item = products.optJSONObject(i);
            // Entries that are not objects, such as a bare string, are skipped without error.
            if (item == null) {
                continue;
            }
            FPXProductData product = new FPXProductData();
            product.setProductId(FunJson.optString(item, "product_id"));
            product.setStoreProductId(FunJson.optString(item, "store_product_id"));
            product.setName(FunJson.optString(item, "name"));
            product.setAmount(FunJson.optString(item, "amount"));
            product.setCurrency(FunJson.optString(item, "currency"));
            // Missing keys take FunJson's defaults, and subs is false unless the entry sets it.
            product.setSubs(FunJson.optBool(item, "subs", false));
            mProducts.add(product);
        }
        FunLog.d("ProductManager::init > {0} products", mProducts.size());
    }

    /** A new list holding the managed products themselves. */
    public synchronized List<FPXProductData> getProductList() {
        return new ArrayList<>(mProducts);
    }

    public synchronized FPXProductData getFPXProduct(String productId) {
        // A null or empty id returns null without searching.
        if (TextUtils.isEmpty(productId)) {
            return null;
        }
        // The search is linear and returns the first match, so when ids are duplicated the earlier
        // config entry wins.
        for (FPXProductData product : mProducts) {
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }
        return null;
    }

    public synchronized FPXProductData getFPXProductByOutId(String storeProductId) {
        if (TextUtils.isEmpty(storeProductId)) {
            return null;
        }
        // The same first-match rule applies here when store_product_id values repeat.
        for (FPXProductData product : mProducts) {
            if (storeProductId.equals(product.getStoreProductId())) {
                return product;
            }
        }
        return null;
    }
}
