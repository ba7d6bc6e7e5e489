/*
 * Converts Google Play Billing product details into the kit's Product objects. The private
 * constructor copies the id, description and type, strips a trailing parenthesised suffix from the
 * title, and fills the price fields according to the type. toArray is the only way in: it builds
 * one object per entry and drops any subscription whose price could not be resolved.
 */
package jp.co.gu3.purchasekit.services.googleplay.data;

import com.android.billingclient.api.ProductDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.gu3.purchasekit.Product;
import jp.co.gu3.purchasekit.services.googleplay.log.GooglePlayLogUtil;

public class GooglePlayProductData extends Product {

    private static final String TAG = "java.GooglePlayProductData";

    /**
     * Matches whitespace followed by parentheses at the end of the title. Because .* is greedy,
     * "Coins (x) (y)" becomes "Coins".
     */
    private static final Pattern titleSuffixRegex = Pattern.compile("\\s\\(.*\\)$");

    private GooglePlayProductData(ProductDetails productDetails) {
        this.id = productDetails.getProductId();
        this.localizedTitle = titleSuffixRegex.matcher(productDetails.getTitle()).replaceAll("");
        this.localizedDescription = productDetails.getDescription();
        this.type = productDetails.getProductType();
        switch (this.type) {
            case "inapp" -> {
                ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
                this.localizedPrice = offerDetails.getFormattedPrice();
                this.currency = offerDetails.getPriceCurrencyCode();
                // Play reports prices in micros, so 4990000 becomes 4.99.
                this.price = offerDetails.getPriceAmountMicros() / 1E06;
            }
            case "subs" -> {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionDetails = productDetails.getSubscriptionOfferDetails();
                if (subscriptionDetails == null || subscriptionDetails.isEmpty()) {
                    GooglePlayLogUtil.logWarn(TAG, "subscriptionDetails is " + (subscriptionDetails == null ? "null" : "empty") + " - productId: " + this.id);
                    // Returning here leaves the price fields unassigned, which toArray relies on
                    // to drop this subscription.
                    return;
                }
                // Take the price of the first phase:
                List<ProductDetails.PricingPhase> pricingPhases = subscriptionDetails.get(0).getPricingPhases().getPricingPhaseList();
                if (pricingPhases == null || pricingPhases.isEmpty()) {
                    GooglePlayLogUtil.logWarn(TAG, "pricingPhases is " + (pricingPhases == null ? "null" : "empty") + " - productId: " + this.id);
                    return;
                }
                // Only the first phase of the first offer is used, so any later phases of a
                // subscription are ignored.
                ProductDetails.PricingPhase pricingPhase = pricingPhases.get(0);
                this.localizedPrice = pricingPhase.getFormattedPrice();
                this.currency = pricingPhase.getPriceCurrencyCode();
                this.price = pricingPhase.getPriceAmountMicros() / 1E06;
                // The billing period is kept as Play's ISO 8601 duration string, such as "P1M".
                this.subscriptionPeriod = pricingPhase.getBillingPeriod();
            }
            // Other product types get no price or period.
            default -> {
            }
        }
    }

    public static GooglePlayProductData[] toArray(Collection<ProductDetails> productDetailsCollection) {

        // A null input gives an empty array, so callers never receive null.
        if (productDetailsCollection == null) {
            return new GooglePlayProductData[0];
        }

        Collection<GooglePlayProductData> products = new ArrayList<>();

        for (ProductDetails details : productDetailsCollection) {
            GooglePlayProductData product = new GooglePlayProductData(details);
            // Subscriptions without a resolved price are skipped
            if ("subs".equals(product.type) && product.localizedPrice == null) {
                continue;
            }
            products.add(product);
        }

        return products.toArray(new GooglePlayProductData[0]);
    }
}
