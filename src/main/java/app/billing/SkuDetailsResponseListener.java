package app.billing;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * DeferredTask type 3 calls this with SERVICE_TIMEOUT and a null list, so implementations must
 * accept null.
 */
public interface SkuDetailsResponseListener {
    /**
     * Listener interface to receive sku details responses.
     *
     * @param billingResult Result of the request made
     * @param skuDetailsList Returned list of SkuDetails, may be {@code null}
     */
    void onSkuDetailsResponse(
            BillingResult billingResult, List<SkuDetails> skuDetailsList
    );
}
