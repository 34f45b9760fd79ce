/*
 * Kind of e-invoice carrier a rental invoice goes to, named as the server writes it: the mobile
 * barcode, the citizen digital certificate, or the member carrier.
 */
package com.obtetec.gettaxi.data

enum class InvoiceCarrierType {
    MobileBarcode,
    CitizenCertificate,
    Member
}
