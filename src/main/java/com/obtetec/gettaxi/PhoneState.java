/*
 * Tells whether this phone can place a call now (a telephony radio and a ready SIM) and words the
 * note the screen shows: why it cannot, or the question before dialing a number.
 */
package com.obtetec.gettaxi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class PhoneState {

    /**
     * The text for the screen's dialog, set by the last check or confirmation.
     */
    public String mMessage = "";

    /**
     * With checkSim, a phone whose SIM is missing or locked counts as unable to dial.
     */
    public boolean capableToDial(Context context, boolean checkSim) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            mMessage = context.getString(R.string.phone_state_no_telephony);
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (checkSim && (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY)) {
            mMessage = context.getString(R.string.phone_state_no_sim);
            return false;
        }
        mMessage = "";
        return true;
    }

    /**
     * isNeedReConfirm "1" asks the user to make sure before a number that costs or reaches a
     * service desk; anything else only names the number.
     */
    public void dialConfirmation(Activity activity, String dialStr, String isNeedReConfirm) {
        mMessage = activity.getString("1".equals(isNeedReConfirm)
                ? R.string.phone_state_dial_reconfirm : R.string.phone_state_dial_confirm, dialStr);
    }
}
