// Stand-in for the Paytm PG SDK's PaytmPGService, a payment service that takes no payment: every
// transaction of an initialized order ends unpaid, reported through onTransactionResponse with
// STATUS TXN_FAILURE and the order's ORDER_ID, MID and TXN_AMOUNT; without an order the callback
// gets someUIErrorOccurred.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;

import java.util.Map;

public class PaytmPGService {
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    /** The certificate argument is not used by the stand-in. */
    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParametersToPGServer,
                                        PaytmPaymentTransactionCallback callback) {
        if (order == null) {
            callback.someUIErrorOccurred("Order is not initialized");
            return;
        }
        Map<String, String> params = order.getRequestParamMap();
        Bundle response = new Bundle();
        response.putString("ORDERID", params.get("ORDER_ID"));
        response.putString("MID", params.get("MID"));
        response.putString("TXNAMOUNT", params.get("TXN_AMOUNT"));
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPCODE", "501");
        response.putString("RESPMSG", "No payment service is available, the amount was not paid");
        callback.onTransactionResponse(response);
    }
}
