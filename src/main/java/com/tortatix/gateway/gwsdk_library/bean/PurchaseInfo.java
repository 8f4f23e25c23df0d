/*
 * Pairs a finished purchase's receipt with its signature for onPaySuccess; both are set after
 * construction and stay null until then.
 */
package com.tortatix.gateway.gwsdk_library.bean;

/**
 * The store receipt of a finished purchase and its signature.
 */
public class PurchaseInfo {
    private String receipt;
    private String receiptSignature;

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getReceiptSignature() {
        return receiptSignature;
    }

    public void setReceiptSignature(String receiptSignature) {
        this.receiptSignature = receiptSignature;
    }

    /**
     * Prints the receipt and signature in full.
     */
    @Override
    public String toString() {
        return "PurchaseInfo{receipt='" + receipt + "', receiptSignature='" + receiptSignature + "'}";
    }
}
