/*
 * Called back by PaySelectSigningListGetEbillFragment once an e-bill was redeemed or a signing
 * account was opened: the signing list screen loads its pay methods and e-bill signings again.
 */
package com.obtetec.gettaxi.Signing

class GetEbillCallBack(private val fragment: PaySelectSigningListFragment) :
    PaySelectSigningListGetEbillFragment.CallBackData {
    override fun callBackData() {
        if (fragment.isAdded) {
            fragment.setCompanyList()
        }
    }
}
