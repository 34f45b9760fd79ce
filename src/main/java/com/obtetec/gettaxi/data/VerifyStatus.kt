/*
 * Review state of a document the rental service checks (ID card, driving licence, selfie), named
 * as the server writes it.
 */
package com.obtetec.gettaxi.data

enum class VerifyStatus {
    Pending,
    Approved,
    Rejected
}
