/*
 * Robolectric tests at SDK 35 pin down how GooglePlayProductData.toArray turns billing-library
 * ProductDetails into flat product records. The details objects are built from JSON through a
 * reflected constructor, so no billing connection is needed. The cases cover in-app and
 * subscription pricing, subscriptions dropped with a warning, other product types, and a null
 * list.
 */
package jp.co.gu3.purchasekit.services.googleplay.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import java.lang.reflect.Constructor;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GooglePlayProductDataTest {

    /**
     * setAccessible lifts Java access checks so the declared String constructor can build details
     * straight from JSON.
     */
    private static ProductDetails details(String json) throws Exception {
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    private static ProductDetails subs(String id, String offers) throws Exception {
        // Wraps the offers JSON in a 'subs' product titled with a ' (Game)' suffix, so the
        // subscription cases differ only in their offers.
        return details("{productId:'" + id + "',type:'subs',title:'Pass (Game)',subscriptionOfferDetails:" + offers + "}");
    }

    @Test
    public void convertsInAppProductsAndSubscriptions() throws Exception {
        // The output keeps the input order, so the in-app item is at index 0 and the subscription
        // is at index 1.
        GooglePlayProductData[] products = GooglePlayProductData.toArray(List.of(
                details("{productId:'gems',type:'inapp',title:'100 Gems (Game)',description:'Gems',"
                        + "oneTimePurchaseOfferDetails:{priceAmountMicros:1990000,priceCurrencyCode:'USD',formattedPrice:'$1.99'}}"),
                subs("pass", "[{basePlanId:'m',offerIdToken:'t',offerTags:[],pricingPhases:["
                        + "{priceAmountMicros:0,priceCurrencyCode:'EUR',formattedPrice:'Free',billingPeriod:'P1W',recurrenceMode:2},"
                        + "{priceAmountMicros:4990000,priceCurrencyCode:'EUR',formattedPrice:'4,99 €',billingPeriod:'P1M',recurrenceMode:1}]}]")));

        assertEquals(2, products.length);
        GooglePlayProductData gems = products[0];
        assertEquals("gems", gems.id);
        // The trailing ' (Game)' suffix is stripped from the title.
        assertEquals("100 Gems", gems.localizedTitle);
        assertEquals("Gems", gems.localizedDescription);
        assertEquals("inapp", gems.type);
        assertEquals("$1.99", gems.localizedPrice);
        assertEquals("USD", gems.currency);
        // 1990000 micros divided by one million gives 1.99, and the delta absorbs floating-point
        // rounding.
        assertEquals(1.99, gems.price, 1e-9);
        GooglePlayProductData pass = products[1];
        assertEquals("Pass", pass.localizedTitle);
        // Price, currency and period come from the first pricing phase, the free one-week phase,
        // not the later 4.99 monthly one.
        assertEquals("Free", pass.localizedPrice);
        assertEquals("EUR", pass.currency);
        assertEquals(0.0, pass.price, 0);
        assertEquals("P1W", pass.subscriptionPeriod);
    }

    @Test
    public void dropsSubscriptionsWithoutOffersOrPhasesAndWarns() throws Exception {
        // Clears earlier captured logs so the warning count below reflects only this call.
        ShadowLog.clear();
        GooglePlayProductData[] products = GooglePlayProductData.toArray(List.of(
                subs("noOffers", "[]"),
                subs("noPhases", "[{basePlanId:'m',offerIdToken:'t',offerTags:[],pricingPhases:[]}]")));

        assertEquals(0, products.length);
        List<ShadowLog.LogItem> warnings = ShadowLog.getLogsForTag("java.GooglePlayProductData");
        // One warning is logged per dropped product, in input order.
        assertEquals(2, warnings.size());
        assertEquals(Log.WARN, warnings.get(0).type);
        assertEquals("subscriptionDetails is empty - productId: noOffers", warnings.get(0).msg);
        assertEquals("pricingPhases is empty - productId: noPhases", warnings.get(1).msg);
    }

    @Test
    public void keepsOtherTypesWithoutPriceAndMapsNullToEmpty() throws Exception {
        GooglePlayProductData[] products = GooglePlayProductData.toArray(List.of(
                details("{productId:'x',type:'other',title:'X (Game) (EU)',description:'d'}")));

        assertEquals(1, products.length);
        assertEquals("x", products[0].id);
        // Both parenthesised suffixes are removed, leaving 'X'.
        assertEquals("X", products[0].localizedTitle);
        assertEquals("d", products[0].localizedDescription);
        assertEquals("other", products[0].type);
        // This type has no offer details, so its price fields stay null.
        assertNull(products[0].localizedPrice);
        assertNull(products[0].currency);
        // A null list yields an empty array.
        assertEquals(0, GooglePlayProductData.toArray(null).length);
    }
}
