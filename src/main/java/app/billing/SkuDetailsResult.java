/*
 * Pairs a SKU type string with an untyped details list.
 */
package app.billing;

import java.util.List;

public class SkuDetailsResult {
    public String skuType;
    public List skuDetailsList;
}
