// Stand-in for the ONE store IAP SDK v17 (com.onestore.iap.api.IapResult), only the results the
// gateway and the stand-in PurchaseClient use; the codes are those PayError maps.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED(1, "the user canceled the purchase"),
    RESULT_ITEM_ALREADY_OWNED(7, "the item is already owned"),
    RESULT_ITEM_NOT_OWNED(8, "the item is not owned, so it cannot be consumed"),
    IAP_ERROR_UNDEFINED_CODE(1004, "undefined error");

    private final int code;
    private final String description;

    IapResult(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "IapResult{code=" + code + ", description=" + description + "}";
    }
}
