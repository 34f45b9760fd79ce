/*
 * Base of the feature screens reached from the main flow (pay, coupons, settings, favourites,
 * signing, help). They follow the rider's works like every MtaxiActivity.
 */
package com.obtetec.gettaxi;

import com.obtetec.gettaxi.view.MtaxiActivity;

public abstract class ModuleActivity extends MtaxiActivity {
}
