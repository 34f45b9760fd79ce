/* Stand-in for Google Pay's TransactionInfo (play-services-wallet is not served): the total, its status and currency. */
package com.google.android.gms.wallet;

/**
 * build throws IllegalStateException when no currency code has been set. Until they are set, the
 * price status stays 0 and the total price stays null.
 */
public final class TransactionInfo {
    private int totalPriceStatus;
    private String totalPrice;
    private String currencyCode;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getTotalPriceStatus() {
        return totalPriceStatus;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public static final class Builder {
        private final TransactionInfo info = new TransactionInfo();

        private Builder() {
        }

        public Builder setTotalPriceStatus(int status) {
            info.totalPriceStatus = status;
            return this;
        }

        public Builder setTotalPrice(String price) {
            info.totalPrice = price;
            return this;
        }

        public Builder setCurrencyCode(String code) {
            info.currencyCode = code;
            return this;
        }

        public TransactionInfo build() {
            if (info.currencyCode == null) {
                throw new IllegalStateException("currencyCode must be set");
            }
            return info;
        }
    }
}
