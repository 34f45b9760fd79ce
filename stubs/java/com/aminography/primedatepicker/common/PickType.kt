/* Stand-in for PrimeDatePicker's PickType (not served by Maven): which day a tap picks next. */
package com.aminography.primedatepicker.common

enum class PickType {
    RANGE_START,
    RANGE_END
}
