package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the Play billing client: connects at construction, then hands the user's owned purchases
 * (in-app and subscriptions) to the listener, and later every new purchase. A failed setup, a
 * lost connection or a failed query calls onError().
 */
public class BillingHelper implements BillingClientStateListener {

    /** The purchase check's listener (MainActivity). */
    public interface PurchasesListener {
        /** On the main thread; only lists the store returned successfully. */
        void onPurchasesUpdated(List<Purchase> purchases);

        void onError();
    }

    /**
     * The premium screen's listener: onServiceDisconnected() is called once the setup finished,
     * OK or not, and on every error, so the screen (re)loads its prices when it can.
     */
    public interface Listener extends PurchasesListener {
        void onServiceDisconnected();

        @Override
        default void onError() {
            onServiceDisconnected();
        }
    }

    private final Activity activity;
    private final PurchasesListener listener;
    private final BillingClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** -1 until the setup finished, then its response code (0 = OK). */
    private int state = -1;

    public BillingHelper(Activity activity, PurchasesListener listener) {
        this.activity = activity;
        this.listener = listener;
        client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        deliver(purchases);
                    } else {
                        Logger2.logWarning("purchase not completed, code: " + result.getResponseCode());
                    }
                })
                .enablePendingPurchases()
                .build();
        client.startConnection(this);
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        state = result.getResponseCode();
        if (state == BillingClient.BillingResponseCode.OK) {
            if (listener instanceof Listener) {
                mainHandler.post(((Listener) listener)::onServiceDisconnected);
            }
            queryPurchases();
        } else {
            Logger2.logWarning("billing setup failed, code: " + state);
            mainHandler.post(listener::onError);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        state = -1;
        mainHandler.post(listener::onError);
    }

    public int getState() {
        return state;
    }

    /** Owned in-app products and subscriptions, handed on together once both queries succeeded. */
    private void queryPurchases() {
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inapp) -> {
            if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mainHandler.post(listener::onError);
                return;
            }
            client.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subs) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    mainHandler.post(listener::onError);
                    return;
                }
                List<Purchase> all = new ArrayList<>(inapp);
                all.addAll(subs);
                deliver(all);
            });
        });
    }

    /** Acknowledges new purchases (the store refunds unacknowledged ones) and passes them on. */
    private void deliver(List<Purchase> purchases) {
        for (Purchase p : purchases) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !p.isAcknowledged()) {
                client.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken()).build(),
                        r -> Logger2.logDebug("acknowledge: " + r.getResponseCode()));
            }
        }
        mainHandler.post(() -> listener.onPurchasesUpdated(purchases));
    }

    /** type is BillingClient.SkuType ("inapp" or "subs"). */
    public void querySkuDetailsAsync(String type, List<String> skuList, SkuDetailsResponseListener responseListener) {
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(type).setSkusList(skuList).build(),
                responseListener);
    }

    public void launchPurchaseFlow(SkuDetails skuDetails) {
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
    }

    public void destroy() {
        client.endConnection();
    }
}
