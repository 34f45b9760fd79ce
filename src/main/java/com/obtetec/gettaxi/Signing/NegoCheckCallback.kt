/*
 * Result of SigningNegoCheck for a QR-paper signing picked in PaySelectSigningListFragment. When
 * the signing must use one negotiated route (its sn, above -1), that route of negoList becomes the
 * fragment's negotiation; then the pick is reported through toEditSign. A free choice (-1) or a
 * failed check reports the pick with the negotiation the fragment already holds.
 */
package com.obtetec.gettaxi.Signing

import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.bean.PpeNegoMsgBean

class NegoCheckCallback(
    private val negoList: ArrayList<PpeNegoMsgBean>,
    private val fragment: PaySelectSigningListFragment
) : OnTaskCompleted<Int?> {
    override fun onTaskCompleted(result: Int?) {
        if (result != null && result > -1) {
            negoList.firstOrNull { it.sn == result }?.let { fragment.negoMsgBean = it }
        }
        fragment.toEditSign()
    }
}
