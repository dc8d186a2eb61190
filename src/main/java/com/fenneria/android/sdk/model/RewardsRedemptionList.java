/*
 * One redemption order with its total, an insertion time as a long, a status key and shipping
 * info.
 */
package com.fenneria.android.sdk.model;

public class RewardsRedemptionList {
    public float orderTotal;
    public long insertdtime;
    public OrderShipping orderShipping;
    public int id;
    public String orderStatusKey;

    static public final class OrderShipping {
        public ShippingMethod shippingMethod;
        /**
         * Package-private, so code outside this package reaches only the shipping method and the
         * order header id.
         */
        int shippingCost;
        int orderShippingId;
        public int orderHeaderId;
        int shippingMethodId;
    }

    static public final class ShippingMethod {
        public String description;
        public int cost;
        public String trackingUrl;
        public int id;
        public String active;
    }
}
