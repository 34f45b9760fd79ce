/*
 * Stand-in for TapPay's TPDCard (the TapPay SDK is not served): a card to turn into a TapPay
 * prime. createToken checks the number (Luhn), expiry and security code as the SDK does; a prime
 * comes only from TapPay's server, which this host cannot reach, so it never answers with one and
 * reports the failure instead.
 */
package tech.cherri.tpdirect.api;

import android.content.Context;

import java.util.Calendar;

public class TPDCard {
    public enum CardType { Visa, MasterCard, JCB, AmericanExpress }

    public enum AuthMethod { PanOnly, Cryptogram3DS }

    public interface TokenSuccessCallback {
        void onSuccess(String prime, String cardInfo, String cardIdentifier, String merchantReferenceInfo);
    }

    public interface TokenFailureCallback {
        void onFailure(int status, String reportMsg);
    }

    private final StringBuffer number;
    private final StringBuffer dueMonth;
    private final StringBuffer dueYear;
    private final StringBuffer ccv;
    private TokenSuccessCallback successCallback;
    private TokenFailureCallback failureCallback;

    public TPDCard(Context context, StringBuffer number, StringBuffer dueMonth, StringBuffer dueYear, StringBuffer ccv) {
        this.number = number;
        this.dueMonth = dueMonth;
        this.dueYear = dueYear;
        this.ccv = ccv;
    }

    public TPDCard onSuccessCallback(TokenSuccessCallback callback) {
        successCallback = callback;
        return this;
    }

    public TPDCard onFailureCallback(TokenFailureCallback callback) {
        failureCallback = callback;
        return this;
    }

    public void createToken(String geoLocation) {
        String problem = check();
        if (failureCallback != null) {
            failureCallback.onFailure(problem != null ? 88001 : 88003,
                    problem != null ? problem : "TapPay server is not reachable from this device");
        }
    }

    /** What is wrong with the card data, or null. */
    private String check() {
        String digits = number.toString();
        if (!digits.matches("\\d{13,19}")) {
            return "Invalid card number";
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            sum += i % 2 == 1 ? (d * 2 > 9 ? d * 2 - 9 : d * 2) : d;
        }
        if (sum % 10 != 0) {
            return "Invalid card number";
        }
        int month, year;
        try {
            month = Integer.parseInt(dueMonth.toString());
            year = 2000 + Integer.parseInt(dueYear.toString()) % 100;
        } catch (NumberFormatException e) {
            return "Invalid expiry date";
        }
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || year * 12 + month < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) {
            return "Invalid expiry date";
        }
        if (!ccv.toString().matches("\\d{3,4}")) {
            return "Invalid security code";
        }
        return null;
    }
}
