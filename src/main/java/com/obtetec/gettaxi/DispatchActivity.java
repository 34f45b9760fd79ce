/*
 * Base of the screens that set up and follow a taxi call. The call being put together (origin,
 * destination, car type, pay method, messages to the driver) is one DispatchInfo shared by all
 * of them and by the fragments they host; a screen that starts a new call replaces it.
 */
package com.obtetec.gettaxi;

import com.obtetec.gettaxi.data.DispatchInfo;
import com.obtetec.gettaxi.view.MtaxiActivity;

public abstract class DispatchActivity extends MtaxiActivity {

    public static DispatchInfo dispatchInfo;
}
