/*
 * One on/off rental filter option (seats, features): its id, a description, an optional icon URL
 * and the label shown beside the switch.
 */
package com.obtetec.gettaxi.rent.car

data class ItemSwitch(
    val id: String,
    val description: String,
    val icon: String?,
    val name: String,
)
