/* Stand-in for TapPay's TPDMerchant (the TapPay SDK is not served): the merchant's name and the cards it takes. */
package tech.cherri.tpdirect.api;

public class TPDMerchant {
    private TPDCard.CardType[] supportedNetworks;
    private TPDCard.AuthMethod[] supportedAuthMethods;
    private String merchantName;

    public void setSupportedNetworks(TPDCard.CardType[] networks) {
        supportedNetworks = networks;
    }

    public void setSupportedAuthMethods(TPDCard.AuthMethod[] methods) {
        supportedAuthMethods = methods;
    }

    public void setMerchantName(String name) {
        merchantName = name;
    }
}
