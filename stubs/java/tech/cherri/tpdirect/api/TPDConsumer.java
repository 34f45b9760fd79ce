/* Stand-in for TapPay's TPDConsumer (the TapPay SDK is not served): which buyer details the payment sheet asks for. */
package tech.cherri.tpdirect.api;

public class TPDConsumer {
    private boolean phoneNumberRequired;
    private boolean shippingAddressRequired;
    private boolean emailRequired;

    public void setPhoneNumberRequired(boolean required) {
        phoneNumberRequired = required;
    }

    public void setShippingAddressRequired(boolean required) {
        shippingAddressRequired = required;
    }

    public void setEmailRequired(boolean required) {
        emailRequired = required;
    }
}
