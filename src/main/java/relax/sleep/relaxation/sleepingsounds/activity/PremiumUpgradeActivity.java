/*
 * Shows the premium upgrade screen and runs its Google Play purchases. initListeners reads intent
 * extras and a remote-config promotion to choose regular, discount or sale yearly pricing, then
 * wires four buy buttons to a billing helper. startPurchase turns a button index into one product
 * id and product type, queries that product and launches the purchase flow with the first result.
 * The helper's purchase callback marks the user as upgraded, and as lifetime where that applies,
 * in preferences and posts a ConfigUpdatedEvent. Prices load when the helper calls
 * onServiceDisconnected, which queries subscriptions first and then the lifetime product. isSale,
 * isDiscount and selectedSku are settled in initListeners before any click or price query reads
 * them.
 */
package relax.sleep.relaxation.sleepingsounds.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.zhengo.zhengo.sleep.R;

import java.util.ArrayList;
import java.util.List;

import relax.sleep.relaxation.sleepingsounds.entity.Promotion;
import relax.sleep.relaxation.sleepingsounds.utils.ThrottleUtils;
import relax.sleep.relaxation.sleepingsounds.utils.ToastUtils;
import relax.sleep.relaxation.sleepingsounds.utils.PrefsHelper;
import relax.sleep.relaxation.sleepingsounds.view.XDialog;

import unnamed.PrefKeys;
import unnamed.BillingHelper;
import unnamed.Logger2;
import unnamed.ConfigUpdatedEvent;

public class PremiumUpgradeActivity extends BaseActivity {

    /**
     * Product ids passed to the billing queries. The sale id is also the starting value of
     * selectedSku, which a promotion can replace.
     */
    private static String skuOneYearSale = "premium_for_one_year_sale";

    private static String skuOneYearDiscount = "premium_for_one_year_discount";
    //一年
    private static String skuOneYear = "premium_for_one_year";

    private static String skuSixMonths = "premium_for_six_months";

    private static String skuOneMonth = "premium_for_one_month";

    public static String skuProLifetime = "pro_lifetime";

    /**
     * The product bought by index 4 and queried as the yearly price in sale mode. It stays the
     * sale id unless a promotion supplies a non-empty sku id.
     */
    private String selectedSku = skuOneYearSale;

    private BillingHelper billingHelper;
    /**
     * Together with isSale, this picks which yearly product the year button buys and the price
     * query asks for.
     */
    private boolean isDiscount;
    private boolean isSale;
    /**
     * Comes from remote config or, if remote config gave none and sale mode is on, from the
     * intent's "extra_promotion" parcelable.
     */
    private Promotion promotion;
    private FirebaseRemoteConfig remoteConfig;

    @Override
    public int getLayoutId() {
        return R.layout.activity_premium_upgrade;
    }

    @Override
    public void initListeners() {
        findViewById(R.id.action_back).setOnClickListener(view -> finish());
        //是否是折扣检测
        isDiscount = getIntent().getBooleanExtra("extra_discount", false);
        isSale = getIntent().getBooleanExtra("extra_sale", false);
        // Remote config is read only when the intent did not already ask for a sale and the user
        // is not yet marked upgraded. A parsed promotion whose flag is "1" then turns on sale
        // mode.
        if (!isSale && !PrefsHelper.getBoolean("upgrade_user", false)) {
            initRemoteConfig();
            if (promotion != null && "1".equals(promotion.getFlag())) {
                isSale = true;
            }
        }
        // The discount branch is checked first, so when both extras are true the discount label is
        // shown.
        if (isDiscount) {
            ((TextView) findViewById(R.id.one_year_tv)).setText(getString(R.string.one_year_default_discount));
            ((TextView) findViewById(R.id.one_year_discount_tv)).setText("-70%");
        } else if (isSale) {
            // This covers the case where isSale came from the intent extra and initRemoteConfig
            // was skipped, or where remote config produced no promotion.
            if (promotion == null) {
                promotion = getIntent().getParcelableExtra("extra_promotion");
            }
            ((TextView) findViewById(R.id.one_year_tv)).setText(getString(R.string.one_year_default_sale));
            //默认显示yearOneDiscountTv,一年70%促销
            TextView yearOneDiscountTv = (TextView) findViewById(R.id.one_year_discount_tv);
            yearOneDiscountTv.setText("-70%");
            if (promotion != null) {
                //如果有销售，修改文本
                String minsaved;
                // An empty saved text keeps the "-70%" label, and an empty sku id keeps the sale
                // sku. For example, a promotion with a non-empty saved text and a non-empty sku id
                // replaces both the label and selectedSku.
                if (!TextUtils.isEmpty(promotion.getSaved())) {
                    minsaved = promotion.getSaved();
                } else {
                    minsaved = "-70%";
                }
                yearOneDiscountTv.setText(minsaved);
                if (TextUtils.isEmpty(promotion.getSkuId())) {
                    selectedSku = skuOneYearSale;
                } else {
                    selectedSku = promotion.getSkuId();
                }
            }
        }

        billingHelper = new BillingHelper(this, new BillingHelper.Listener() {
            /**
             * 购买回调
             * @param purchases 买的东西
             */
            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                Logger2.logDebug("purchases: " + purchases);
                // A purchase counts only if getPurchaseState() returns 1, the library's purchased
                // state. Any counted purchase makes the user VIP, and it also makes them lifetime
                // if one of its skus is the lifetime id. For example, a purchased subscription
                // plus a pending lifetime purchase gives isVip true and isLifetime false.
                boolean isVip = false;
                boolean isLifetime = false;
                //检测购买状态
                for (Purchase purchase : purchases) {
                    if (1 == purchase.getPurchaseState()) {
                        for (String sku : purchase.getSkus()) {
                            if (skuProLifetime.equals(sku)) {
                                //lifetime purchase
                                isLifetime = true;
                            }
                        }
                        isVip = true;
                    }
                }

                Logger2.logInfo("isVip: " + isVip);
                if (isVip) {
                    //已经升级用户
                    if (!PrefsHelper.getBoolean("upgrade_user", false)) {
                        if (isLifetime) {
                            PrefsHelper.putBoolean(PrefKeys.PREF_IS_LIFETIME_MEMBER, true);
                        }
                        onUpgradeSuccess();
                    } else {
                        //已升级用户新购终身会员
                        if (isVip && isLifetime && !PrefsHelper.getBoolean(PrefKeys.PREF_IS_LIFETIME_MEMBER, false)) {
                            PrefsHelper.putBoolean(PrefKeys.PREF_IS_LIFETIME_MEMBER, true);
                            onUpgradeSuccess();
                        }
                    }
                }
            }

            @Override
            public void onServiceDisconnected() {
                Logger2.logCaller();
                // Prices are loaded from this callback, so the price labels keep their layout text
                // until the helper calls it.
                loadPrices();
            }
        });

        findViewById(R.id.one_month_tv).setOnClickListener(v -> {
            // Each buy button runs the same three steps in order: lifetime members get a toast and
            // stop, clicks within the throttle interval are dropped, and otherwise the button's
            // index goes to buyProduct.
            if (PrefsHelper.getBoolean(PrefKeys.PREF_IS_LIFETIME_MEMBER, false)) {
                ToastUtils.show(R.string.already_premium_lifetime);
                return;
            }
            if (ThrottleUtils.isWithinClickInterval()) {
                return;
            }
            buyProduct(0);
        });
        findViewById(R.id.six_month_tv).setOnClickListener(v -> {
            if (PrefsHelper.getBoolean(PrefKeys.PREF_IS_LIFETIME_MEMBER, false)) {
                ToastUtils.show(R.string.already_premium_lifetime);
                return;
            }
            if (ThrottleUtils.isWithinClickInterval()) {
                return;
            }
            buyProduct(1);
        });
        findViewById(R.id.one_year_tv).setOnClickListener(v -> {
            if (PrefsHelper.getBoolean(PrefKeys.PREF_IS_LIFETIME_MEMBER, false)) {
                ToastUtils.show(R.string.already_premium_lifetime);
                return;
            }
            if (ThrottleUtils.isWithinClickInterval()) {
                return;
            }
            // The year button picks index 4 in sale mode (selectedSku), 3 in discount mode and 2
            // for the regular yearly product.
            if (isSale) {
                buyProduct(4);
            } else {
                buyProduct(isDiscount ? 3 : 2);
            }
        });
        findViewById(R.id.lifetime_tv).setOnClickListener(v -> {
            if (PrefsHelper.getBoolean(PrefKeys.PREF_IS_LIFETIME_MEMBER, false)) {
                ToastUtils.show(R.string.already_premium_lifetime);
                return;
            }
            if (ThrottleUtils.isWithinClickInterval()) {
                return;
            }
            buyProduct(5);
        });

        // The promotion's detail message is shown only in sale mode and only when its text is
        // non-empty.
        if (isSale && promotion != null && !TextUtils.isEmpty(promotion.getDetail())) {
            TextView bargainSaleMsg = findViewById(R.id.bargain_sale_msg_tv);
            bargainSaleMsg.setText(promotion.getDetail());
            bargainSaleMsg.setVisibility(View.VISIBLE);
        }
    }

    public void buyProduct(int i) {
        // A purchase starts only when the helper exists and its getState() is above -1. Otherwise
        // the click does nothing and gives no feedback.
        if (billingHelper != null && billingHelper.getState() > -1) {
            startPurchase(i);
        }
    }

    public void loadPrices() {
        if (billingHelper != null && billingHelper.getState() > -1) {
            querySubscriptionDetails();
        }
    }

    /**
     * The settings and defaults are applied asynchronously, and getString is read straight after.
     * The promotion therefore comes from whatever value remote config holds at that moment. A JSON
     * parse error or any other exception is caught and logged, and promotion keeps its previous
     * value.
     */
    public void initRemoteConfig() {
        try {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)
                    .build();
            remoteConfig.setConfigSettingsAsync(settings);
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            String promotionjson = remoteConfig.getString("promotion");
            if (!TextUtils.isEmpty(promotionjson)) {
                Gson gson = new Gson();
                promotion = gson.fromJson(promotionjson, Promotion.class);
            }
        } catch (Exception e) {
            Logger2.logError(e.toString());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        Logger2.logDebug("Destroying helper.");
        if (billingHelper != null) {
            billingHelper.destroy();
        }
        super.onDestroy();
    }

    /**
     * 支付流程具体执行
     * @param selectedType 选择的购买商品
     */
    private void startPurchase(int selectedType) {
        // An index outside 0–5 leaves the list empty, but the query still runs with it.
        List<String> skuList = new ArrayList<>();
        switch (selectedType) {
            case 0:
                skuList.add(skuOneMonth);
                break;
            case 1:
                skuList.add(skuSixMonths);
                break;
            case 2:
                //premiumForOneYear
                skuList.add(skuOneYear);
                break;
            case 3:
                skuList.add(skuOneYearDiscount);
                break;
            case 4:
                skuList.add(selectedSku);
                break;
            case 5:
                //终身会员
                skuList.add(skuProLifetime);
                break;
            default:
                break;
        }

        // Indexes 0 to 4 are subscriptions ("subs") and 5 is the one-time lifetime product
        // ("inapp"). For example, startPurchase(3) queries "subs" for the discount yearly id.
        String type = selectedType < 5 ? "subs" : "inapp";
        final String finalType = type;
        billingHelper.querySkuDetailsAsync(type, skuList, (billingResult, skuDetailsList) -> {
            // Any non-zero response code shows the store error dialog. A successful query that
            // returns an empty list does nothing.
            if (billingResult.getResponseCode() != 0) {
                Logger2.logWarning("Unsuccessful query for type: "
                        + finalType + ". Error code: " + billingResult.getResponseCode());
                showStoreErrorDialog();
            } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Logger2.logDebug("skuDetailsList.size(): " + skuDetailsList.size());
                //查询成功去购买
                billingHelper.launchPurchaseFlow(skuDetailsList.get(0));
            }

        });
    }

    private void showStoreErrorDialog() {
        XDialog.Builder builder = new XDialog.Builder(this);
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.check_google_store_is_open);
        builder.setPositiveButton(R.string.sure, null);
        builder.create().show();
    }

    private void onUpgradeSuccess() {
        // Setting this flag stops later purchase callbacks from upgrading the user again and skips
        // the remote-config read next time the screen opens.
        PrefsHelper.putBoolean("upgrade_user", true);
        //通知升级成功
        org.greenrobot.eventbus.EventBus.getDefault().post(new ConfigUpdatedEvent());
    }

    /**
     *  查询订阅价格（1个月，6个月，1年），随后查询终身价格
     */
    private void querySubscriptionDetails() {
        List<String> subSkuList = new ArrayList<>();
        subSkuList.add(skuOneMonth);
        subSkuList.add(skuSixMonths);
        // The yearly entry follows the same priority as the year button: the sale sku first, then
        // the discount id, then the regular id.
        if (isSale) {
            subSkuList.add(selectedSku);
        } else if (isDiscount) {
            subSkuList.add(skuOneYearDiscount);
        } else {
            subSkuList.add(skuOneYear);
        }
        billingHelper.querySkuDetailsAsync("subs", subSkuList, (billingResult, skuDetailsList) -> {
            if (billingResult.getResponseCode() != 0) {
                Logger2.logWarning("Unsuccessful query for type: subs. Error code: "
                        + billingResult.getResponseCode());
            } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Logger2.logDebug("skuDetailsList" + String.valueOf(skuDetailsList));
                for (SkuDetails skuDetails : skuDetailsList) {
                    String sku = skuDetails.getSku();
                    String price = skuDetails.getPrice();
                    if (skuOneMonth.equals(sku)) {
                        TextView monthTv = findViewById(R.id.one_month_tv);
                        monthTv.setText(getString(R.string.one_month, price));
                        continue;
                    }
                    if (skuSixMonths.equals(sku)) {
                        TextView sixMonthTv = findViewById(R.id.six_month_tv);
                        sixMonthTv.setText(getString(R.string.six_month, price));
                        continue;
                    }
                    // Any of the three yearly ids fills the single year label, whichever one was
                    // queried.
                    if (skuOneYear.equals(sku) || skuOneYearDiscount.equals(sku) || selectedSku.equals(sku)) {
                        TextView yearOneTv = findViewById(R.id.one_year_tv);
                        yearOneTv.setText(getString(R.string.one_year, price));
                    }
                }
            }

            // The lifetime query runs after every subscription result, whether it succeeded or
            // failed, so the two queries never overlap.
            queryProLifetimeDetails();
        });
    }

    /**
     * find lifetime price
     */
    private void queryProLifetimeDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(skuProLifetime);
        billingHelper.querySkuDetailsAsync("inapp", skuList, (billingResult, skuDetailsList) -> {
            // This result can arrive after the activity has started finishing, so it is ignored
            // then and no views or dialogs are touched.
            if (isFinishing()) {
                return;
            }
            if (billingResult.getResponseCode() != 0) {
                Logger2.logWarning("Unsuccessful query for type: inapp. Error code: "
                        + billingResult.getResponseCode());
            } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                Logger2.logDebug("skuDetailsList" + String.valueOf(skuDetailsList));
                SkuDetails lifetimeDetails = skuDetailsList.get(0);
                String lifetimeSku = lifetimeDetails.getSku();
                String price = lifetimeDetails.getPrice();
                if (skuProLifetime.equals(lifetimeSku)) {
                    TextView lifetimeTv = findViewById(R.id.lifetime_tv);
                    lifetimeTv.setText(getString(R.string.lifetime, price));
                }
            } else {
                // Unlike the subscription query, a successful lifetime query that returns no
                // details shows the store error dialog.
                showStoreErrorDialog();
            }
        });
    }
}
