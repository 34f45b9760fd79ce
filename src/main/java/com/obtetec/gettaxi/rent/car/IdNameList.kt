/*
 * One choice in a rental filter list: the id sent in the filter and the label shown.
 */
package com.obtetec.gettaxi.rent.car

data class IdNameList(
    val id: String,
    val name: String,
)
