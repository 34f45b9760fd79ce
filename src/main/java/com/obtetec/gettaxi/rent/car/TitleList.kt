/*
 * One rental filter row: its sub-header (optionTitle, hidden when empty), its title and its
 * choices. A non-zero startYear makes the row a year-range picker from startYear to endYear.
 */
package com.obtetec.gettaxi.rent.car

data class TitleList(
    val optionTitle: String?,
    val title: String,
    val list: ArrayList<IdNameList>,
    val startYear: Int,
    val endYear: Int,
)
