/*
 * Plain mutable record of one store product's listing and price data, with public fields and no
 * behaviour.
 */
package jp.co.gu3.purchasekit;

public class Product {

    public String id;
    public String localizedTitle;
    public String localizedDescription;
    public String type;
    public String localizedPrice;
    public String currency;
    public double price;
    public String subscriptionPeriod;
}
