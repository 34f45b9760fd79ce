/*
 * Forwards a finished direction lookup to travelDetail.doDirection and ignores null results;
 * travelDetail must be set before the task completes.
 */
package com.obtetec.gettaxi.menu;

import com.obtetec.gettaxi.OnTaskCompleted;
import com.obtetec.gettaxi.bean.DirectionBean;

class DirectionCallback implements OnTaskCompleted<DirectionBean> {

    public MenuTravelDetail travelDetail;

    @Override
    public void onTaskCompleted(DirectionBean result) {
        if (result != null) {
            travelDetail.doDirection(result);
        }
    }
}
