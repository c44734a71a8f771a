/*
 * Part of the Play Billing stand-in (own code, see stubs/billing/BillingConnection.java): a store
 * product's price as the plans screen reads it. formattedPrice is the amount in US dollars
 * without the currency sign, as the screen adds "$ " and "USD" itself.
 */
package unnamed;

public final class IapPrice {
    public final String productId;
    public final String formattedPrice;

    public IapPrice(String productId, String formattedPrice) {
        this.productId = productId;
        this.formattedPrice = formattedPrice;
    }
}
