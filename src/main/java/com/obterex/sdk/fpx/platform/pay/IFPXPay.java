package com.obterex.sdk.fpx.platform.pay;

import com.fun.sdk.base.interfaces.ICommonCallback;
import com.obterex.sdk.fpx.core.data.FPXProductData;
import com.obterex.sdk.fpx.platform.info.pay.FpxOrderInfo;

import java.util.List;

/** The pay side of a channel plugin. */
public interface IFPXPay {
    /** Fills the products' store fields from the store and calls back with the same list. */
    void initProductList(List<FPXProductData> products, ICommonCallback<List<FPXProductData>> callback);

    void pay(FpxOrderInfo orderInfo);

    String payChannel();
}
