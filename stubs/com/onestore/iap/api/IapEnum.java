// Stand-in for the ONE store IAP SDK v17 (com.onestore.iap.api.IapEnum), only the member the gateway
// uses.
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
