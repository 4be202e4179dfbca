// Replacement of the SDK base library's order record (not served).
package com.netease.ntunisdk.base;

public class OrderInfo {

    private final String productId;
    private final String orderId;
    private final float productCurrentPrice;
    private final int count;
    private int orderStatus;

    public OrderInfo(String productId, String orderId, float productCurrentPrice, int count) {
        this.productId = productId;
        this.orderId = orderId;
        this.productCurrentPrice = productCurrentPrice;
        this.count = count;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public float getProductCurrentPrice() {
        return productCurrentPrice;
    }

    public int getCount() {
        return count;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
