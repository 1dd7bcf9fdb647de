// Small working replacement of the vendor SDK's LDPayCallback: the outcome of a payment.
package com.ld.sdk.internal;

public interface LDPayCallback {
    void onSuccess(String userId, String orderId);

    void onError(LDException e);

    void onCancel();
}
