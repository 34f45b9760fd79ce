/* Stand-in for TapPay's TPDServerType (the TapPay SDK is not served): which TapPay server to use. */
package tech.cherri.tpdirect.api;

public enum TPDServerType {
    Production
}
