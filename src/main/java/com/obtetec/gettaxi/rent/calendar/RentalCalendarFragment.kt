/*
 * Lets the user pick a rental period: start and end dates on a range calendar and pick-up and
 * return times on two half-hour seek bars, then returns the result as a RentalItineraryDate
 * fragment result. The four values live in VM LiveData. Calendar and seek-bar callbacks write into
 * it, and the observers push each value back into the widgets, refresh the summary text and clamp
 * the end time. The dateUpdate flag keeps the calendar's pick callback from treating those
 * programmatic updates as user picks. Widgets are configured before the observers are attached, so
 * the first observer runs find them ready.
 */
package com.obtetec.gettaxi.rent.calendar

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.applyCanvas
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.aminography.primecalendar.civil.CivilCalendar
import com.aminography.primecalendar.common.CalendarType
import com.aminography.primedatepicker.common.PickType
import com.blankj.utilcode.util.ImageUtils
import com.obtetec.gettaxi.BaseRentFragment
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.FragmentRentalCalendarBinding
import com.obtetec.gettaxi.rent.RentalItineraryDate
import com.obtetec.util.FragmentResultContract
import com.obtetec.util.binding
import com.obtetec.util.differentDays
import com.obtetec.util.finish
import com.obtetec.util.format
import com.obtetec.util.getLifecycleOwner
import com.obtetec.util.getSp
import com.obtetec.util.isSameDay
import com.obtetec.util.setResult
import com.obtetec.util.toLocalDate
import java.time.LocalDate
import java.time.LocalTime
import java.util.Calendar
import kotlin.math.abs

class RentalCalendarFragment : BaseRentFragment() {

    override val showBottomBar: Boolean? = false

    private val binding by binding(FragmentRentalCalendarBinding::class.java)

    private val vm by viewModels<VM>()

    /**
     * Only the observers in initViewModel turn this off, and they restore the earlier value rather
     * than forcing true, so a nested update leaves it off until the outer one ends.
     */
    private var dateUpdate = true // VM 同步到 calendarPicker 時暫停選日回呼

    companion object

    /**
     * Request and result both use the "itinerary_date" key, the same key that initViewModel reads
     * from arguments and the search button writes with setResult. A null bundle or a value of
     * another type parses to null.
     */
    object Contract : FragmentResultContract<RentalItineraryDate?, RentalItineraryDate>() {

        override fun parseRequest(input: RentalItineraryDate?): Bundle = bundleOf(
            "itinerary_date" to input
        )

        override fun parseResult(bundle: Bundle?): RentalItineraryDate? =
            bundle?.getSerializable("itinerary_date") as? RentalItineraryDate
    }

    /**
     * Kept in a ViewModel so the picks survive view recreation. A date becomes null while a range
     * is only partly picked. The times are read with !! everywhere, so they must never be set to
     * null.
     */
    class VM : ViewModel() {
        val startDate = MutableLiveData(RentalItineraryDate.DEFAULT_START_DATE)
        val endDate = MutableLiveData(RentalItineraryDate.DEFAULT_END_DATE)
        val startTime = MutableLiveData(RentalItineraryDate.DEFAULT_START_TIME)
        val endTime = MutableLiveData(RentalItineraryDate.DEFAULT_END_TIME)
        var argumentsApplied = false
    }

    private fun init() {
        initCalendar()
        initSeekBar()
        initViewModel()
    }

    private fun setListener() {
        binding.run {
            btnClose.setOnClickListener {
                finish()
            }

            btnSearching.setOnClickListener {
                // setDate enables this button only when both dates are non-null, which is what
                // keeps the date !! from failing after a partial pick.
                setResult(bundleOf("itinerary_date" to RentalItineraryDate(vm.startDate.value!!, vm.endDate.value!!, vm.startTime.value!!, vm.endTime.value!!)))
                finish()
            }

            btnEdit.setOnClickListener {
                // Clearing both dates disables search and brings back the placeholder labels. The
                // times are reset separately because setDate only touches dates.
                setDate(null, null)
                vm.startTime.value = RentalItineraryDate.DEFAULT_START_TIME
                vm.endTime.value = RentalItineraryDate.DEFAULT_END_TIME
            }
        }
    }

    /**
     * Every observer ends with updateInformation and checkDateTime, so the summary and the
     * same-day time clamp stay current whichever of the four values changed.
     */
    private fun initViewModel() = vm.run {
        startDate.observe(getLifecycleOwner()) {
            val update = dateUpdate   // 存下 update 狀態
            dateUpdate = false      // 關，準備更新 calendarPicker
            // dateUpdate is false during this call, so any day-picked callback it triggers is
            // ignored by the listener set in initCalendar.
            binding.calendarPicker.setPickedRangeStartCalendar(it?.toCivilCalendar())
            dateUpdate = update     // 還原
            updateInformation()
            checkDateTime()
        }
        endDate.observe(getLifecycleOwner()) {
            val update = dateUpdate
            dateUpdate = false
            binding.calendarPicker.setPickedRangeEndCalendar(it?.toCivilCalendar())
            dateUpdate = update
            updateInformation()
            checkDateTime()
        }
        startTime.observe(getLifecycleOwner()) {
            // Progress counts half-hour steps from midnight. For 14:45 it is 14*2 + 45/30 = 29,
            // which progressToTime maps back to 14:30, so minutes are floored. A changed progress
            // fires onProgressChanged, which writes the floored time back. The second pass gives
            // the same progress, so it settles.
            binding.seekbarStart.progress = it.hour * 2 + it.minute / 30
            updateInformation()
            checkDateTime()
        }
        endTime.observe(getLifecycleOwner()) {
            binding.seekbarEnd.progress = it.hour * 2 + it.minute / 30
            updateInformation()
            checkDateTime()
        }

        (arguments?.getSerializable("itinerary_date") as? RentalItineraryDate)?.let { arg ->
            binding.btnSearching.setText(R.string.calendar_store)
            // Editing an existing itinerary relabels the button and, once per ViewModel, overwrites
            // the defaults. The observers are already attached, so each assignment immediately
            // updates the widgets.
            if (vm.argumentsApplied) return@let
            vm.argumentsApplied = true
            vm.startDate.value = arg.startDate
            vm.endDate.value = arg.endDate
            vm.startTime.value = arg.startTime
            vm.endTime.value = arg.endTime
        }
    }

    /**
     * Picks are limited to today through one year ahead, and the range type starts at the start
     * day.
     */
    private fun initCalendar() = binding.calendarPicker.run {
        setCalendarType(CalendarType.CIVIL)
        setPickType(PickType.RANGE_START)
        minDateCalendar = CivilCalendar()
        maxDateCalendar = CivilCalendar().apply {
            add(Calendar.YEAR, 1)
        }
        // Picks are applied to the VM instead of the picker's own range. With day 3 chosen and no
        // end, picking day 7 gives the range 3–7. Picking day 1 or day 3 instead restarts at that
        // day with no end. Once both ends are set, any pick starts a new range.
        setOnDayPickedListener { pickType, singleDayCalendar, startCivilCalendar, endCivilCalendar, events ->
            if (dateUpdate) {
                val startDate = vm.startDate.value
                val endDate = vm.endDate.value
                val start = startCivilCalendar?.time?.toLocalDate()
                val end = endCivilCalendar?.time?.toLocalDate()

                // A callback without a start day is ignored.
                if (start == null) return@setOnDayPickedListener

                when {
                    startDate == null ->
                        setDate(start, end)
                    endDate == null ->
                        if (startDate.isBefore(start))
                            setDate(startDate, start)
                        else
                            setDate(start, null)
                    else -> // 已選好範圍，重新開始選取
                        setDate(start, null)
                }
            }
        }
        // Opens the calendar on the current month.
        goto(CivilCalendar()) // 起始日期為 today
    }

    /**
     * Neither listener checks fromUser, so progress set by the observers also passes through
     * onProgressChanged. Each change redraws the thumb with the new time and stores that time in
     * the VM.
     */
    private fun initSeekBar() {
        binding.seekbarStart.run {
            thumb = getCurrentThumb(vm.startTime.value!!)
            progressDrawable = AppCompatResources.getDrawable(context, R.drawable.background_rental_seekbar_right)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    progressToTime(progress).let {
                        seekBar.thumb = getCurrentThumb(it)
                        vm.startTime.value = it
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
        binding.seekbarEnd.run {
            thumb = getCurrentThumb(vm.endTime.value!!)
            progressDrawable = AppCompatResources.getDrawable(context, R.drawable.background_rental_seekbar_left)
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    progressToTime(progress).let {
                        seekBar.thumb = getCurrentThumb(it)
                        vm.endTime.value = it
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }

    /**
     * Search is enabled only with a complete range. The early return skips the write when both
     * days already match the stored values under isSameDay, which avoids rerunning the observers.
     */
    private fun setDate(start: LocalDate?, end: LocalDate?) {
        binding.btnSearching.isEnabled = start != null && end != null

        if (vm.startDate.value?.isSameDay(start) == true &&
            vm.endDate.value?.isSameDay(end) == true
        ) return

        vm.startDate.value = start
        vm.endDate.value = end
    }

    /**
     * On a same-day rental the return time may not precede the pick-up time. With start 15:00 and
     * end 10:00, end becomes 15:00, and its observer moves seekbarEnd to match. Because every
     * observer calls this, dragging the start past the end drags the end along.
     */
    private fun checkDateTime() = vm.run {
        if (startDate.value?.isSameDay(endDate.value) == true &&
            endTime.value!!.isBefore(startTime.value)
        ) endTime.value = startTime.value
    }

    /**
     * A null date shows the placeholder label in place of its date and time. INVISIBLE rather than
     * GONE keeps the layout from shifting when labels swap.
     */
    private fun updateInformation() = binding.run {
        val noStartDate = vm.startDate.value == null
        textStart.visibility = if (noStartDate) VISIBLE else INVISIBLE
        textStartDate.visibility = if (noStartDate) INVISIBLE else VISIBLE
        textStartTime.visibility = if (noStartDate) INVISIBLE else VISIBLE

        val noEndDate = vm.endDate.value == null
        textEnd.visibility = if (noEndDate) VISIBLE else INVISIBLE
        textEndDate.visibility = if (noEndDate) INVISIBLE else VISIBLE
        textEndTime.visibility = if (noEndDate) INVISIBLE else VISIBLE

        textStartDate.text = vm.startDate.value?.format("E, M/dd")
        textEndDate.text = vm.endDate.value?.format("E, M/dd")
        // differentDays receives the dates even when one is null.
        textCalendarNight.text = "共 ${differentDays(vm.startDate.value, vm.endDate.value)} 晚"
        textStartTime.text = vm.startTime.value!!.format("HH:mm")
        textEndTime.text = vm.endTime.value!!.format("HH:mm")
    }

    /**
     * A new thumb is built on every progress change by rendering the thumb drawable to a bitmap
     * and drawing the "HH:mm" time onto it.
     */
    private fun getCurrentThumb(time: LocalTime): Drawable? {
        val backgroundLeft = AppCompatResources.getDrawable(requireContext(), R.drawable.background_rental_seekbar_thumb)
        val bitmap = ImageUtils.drawable2Bitmap(backgroundLeft)!!
        return ImageUtils.bitmap2Drawable(bitmap.addText(time.format("HH:mm")))
    }

    //** Seekbar Progress **//
    private fun progressToTime(progress: Int): LocalTime = LocalTime.of(progress / 2, progress % 2 * 30)

    /**
     * Drawing happens on a mutable copy, which falls back to ARGB_8888 when the source has no
     * config. CENTER alignment centres the text horizontally at width/2. Half the text-bounds
     * height is added to the baseline so the glyphs sit roughly at the vertical middle.
     */
    private fun Bitmap.addText(watermark: String): Bitmap {
        val bitmap = copy(config ?: Bitmap.Config.ARGB_8888, true)
        val textBounds = Rect()
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.run {
            color = Color.WHITE
            style = Paint.Style.FILL
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
            textSize = getSp(16).toFloat()
            getTextBounds(watermark, 0, watermark.length, textBounds)
        }

        return bitmap.applyCanvas {
            drawText(
                watermark,
                width / 2f,
                height / 2f + abs(textBounds.height()) / 2f,
                paint
            )
        }
    }

    /**
     * java.time months run from 1 to 12, while set takes a zero-based month as java.util.Calendar
     * does, hence the minus one.
     */
    private fun LocalDate.toCivilCalendar(): CivilCalendar = CivilCalendar().apply {
        set(this@toCivilCalendar.year, this@toCivilCalendar.monthValue - 1, this@toCivilCalendar.dayOfMonth)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are attached first, and init then configures the widgets before attaching
        // observers and applying any passed-in itinerary.
        setListener()
        init()
    }
}
