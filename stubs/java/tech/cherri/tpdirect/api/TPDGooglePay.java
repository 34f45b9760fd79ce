/*
 * Stand-in for TapPay's TPDGooglePay (the TapPay SDK is not served). Google Pay lives in Google
 * Play services, which this host lacks, so the stand-in never answers paid: it reports Google Pay
 * as unavailable, a payment request comes back to the activity as a Google Pay error, and getting
 * a prime fails unless real payment data is given (none can be had here).
 */
package tech.cherri.tpdirect.api;

import android.app.Activity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.TransactionInfo;

public class TPDGooglePay {
    private static final String UNAVAILABLE = "Google Pay is not available: Google Play services is missing on this device";

    public interface ReadinessListener {
        void onReadinessResult(boolean isReadyToPay, String message);
    }

    public interface GetPrimeSuccessCallback {
        void onSuccess(String prime, TPDCard.CardType cardType, String merchantReferenceInfo);
    }

    public interface GetPrimeFailureCallback {
        void onFailure(int status, String reportMsg);
    }

    private final Activity activity;
    private final TPDMerchant merchant;
    private final TPDConsumer consumer;

    public TPDGooglePay(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        this.activity = activity;
        this.merchant = merchant;
        this.consumer = consumer;
    }

    public void isGooglePayAvailable(ReadinessListener listener) {
        listener.onReadinessResult(false, TPDSetup.getInstance() == null ? "TPDSetup is not initialised" : UNAVAILABLE);
    }

    public void requestPayment(TransactionInfo transactionInfo, int requestCode) {
        AutoResolveHelper.resolveTask(
                Tasks.<PaymentData>forException(new ApiException(new Status(CommonStatusCodes.API_NOT_CONNECTED, UNAVAILABLE))),
                activity, requestCode);
    }

    public void getPrime(PaymentData paymentData, GetPrimeSuccessCallback success, GetPrimeFailureCallback failure) {
        failure.onFailure(CommonStatusCodes.API_NOT_CONNECTED,
                paymentData == null ? "no Google Pay payment data" : "TapPay server is not reachable from this device");
    }
}
