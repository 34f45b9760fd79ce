/*
 * Books a designated-driver task through the Twdd SDK. It takes origin and destination from the
 * inherited dispatchInfo, draws them on a Google map with a route line, and asks TwddKmmApiClient
 * for a fare estimate and for whether a markup tip is allowed. Payment, habits and remark, coupon
 * and contact are chosen in child screens, and their results come back through onActivityResult
 * keyed by request codes 1, 3, 4 and 5. Pressing dispatch turns the collected state into a JSON
 * booking for DoTwddDispatch, and a POLLING reply stores Work and History records and starts
 * polling. Picking a destination is not done here: the activity finishes with a result that names
 * the point slot to edit.
 */
package com.obtetec.gettaxi.twdd

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.github.gzuliyujiang.wheelpicker.widget.OptionWheelLayout
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obtetec.gettaxi.DispatchActivity
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.asynctask.DoTwddDispatch
import com.obtetec.gettaxi.asynctask.GetTMCRoute
import com.obtetec.gettaxi.bean.PayCouponBean
import com.obtetec.gettaxi.booking.BookingContactActivity
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.BookingContact
import com.obtetec.gettaxi.data.DispatchInfo
import com.obtetec.gettaxi.data.DispatchSettings
import com.obtetec.gettaxi.data.History
import com.obtetec.gettaxi.data.Page
import com.obtetec.gettaxi.data.PayMethod
import com.obtetec.gettaxi.data.Work
import com.obtetec.gettaxi.database.HistoryDb
import com.obtetec.gettaxi.database.WorkDb
import com.obtetec.gettaxi.pay.PayDB
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.util.DrawableUtil
import com.obtetec.util.JDialog
import com.obtetec.util.MapWrapperLayout
import com.obtetec.util.OnInfoWindowItemTouchListener
import com.evnonix.sdk.TwddApiException
import com.evnonix.sdk.TwddKmmApiClient
import com.evnonix.sdk.model.HabitItem
import com.evnonix.sdk.model.HabitsData
import com.evnonix.sdk.model.TrailRequest

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors

import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class TWDDActivity : DispatchActivity(),
    GoogleMap.OnCameraMoveStartedListener,
    GoogleMap.OnCameraMoveListener,
    GoogleMap.OnCameraIdleListener {

    /**
     * One client serves the habits, fare trail and markup calls. Each call is a suspend call
     * launched in lifecycleScope, so its result is applied on the main thread and is dropped if
     * the activity is destroyed first.
     */
    internal val twddApiClient = TwddKmmApiClient()

    /**
     * Copies of dispatchInfo.origin and destination, taken in setAddress. A null start blocks
     * dispatch; a null end skips the route, the camera fit and the fare estimate.
     */
    private var startAddress: Address? = null
    private var endAddress: Address? = null
    /**
     * A payUi of 1 is treated as credit card everywhere: it makes setPaymethod load a card and
     * sends payment_type 2 in the booking.
     */
    private var selectedPay = PayMethod()
    private var payMethodList: ArrayList<PayMethod> = ArrayList()
    /**
     * Card id returned by the payment picker. When it is non-empty, setPaymethod looks it up
     * before falling back to the default card.
     */
    private var preferredCardId: String? = null
    private var listBottomSheetDialog: BottomSheetDialog? = null
    /**
     * Set from the member profile in init and replaced only by a non-null BookingContact from
     * request 5.
     */
    private var contact: BookingContact? = null

    // Map
    private var googleMap: GoogleMap? = null
    /**
     * Markers and the polyline are removed before new ones are added, so repeated redraws never
     * stack duplicates on the map.
     */
    internal var markerOrigin: Marker? = null
    private var markerDestination: Marker? = null
    private var routePolyline: Polyline? = null
    private lateinit var mapFragment: SupportMapFragment

    internal lateinit var textAddress: TextView
    private lateinit var btnDest: LinearLayout
    private lateinit var textDestAddr: TextView
    private lateinit var btnDestHint: LinearLayout
    private lateinit var btnRetarget: View

    /**
     * These touch listeners are bound to views inside the shared info window and are told which
     * marker is showing each time getInfoContents runs.
     */
    internal var infoWindowListener: OnInfoWindowItemTouchListener? = null
    internal var infoWindowAddressListener: OnInfoWindowItemTouchListener? = null
    internal var infoWindowBookingListener: OnInfoWindowItemTouchListener? = null
    /**
     * Inflated once in findView and reused for every marker's info window.
     */
    internal var infoWindow: ViewGroup? = null

    private lateinit var layoutAddress: LinearLayout
    private lateinit var layoutBooking: LinearLayout
    private lateinit var btnSettingContact: MtaxiButton

    private lateinit var textFareEstimate: TextView
    private lateinit var btnTime: ImageView
    private lateinit var btnDispatch: Button
    private lateinit var layoutPayment: ConstraintLayout
    private lateinit var btnPayMethod: MtaxiButton

    internal lateinit var mapWrapperLayout: MapWrapperLayout

    private lateinit var btnBack: MtaxiButton
    private lateinit var imgCenter: ImageView
    private lateinit var btnRemark: MtaxiButton
    private lateinit var textContact: TextView

    private lateinit var btnCoupon: MtaxiButton
    private lateinit var btnTip: MtaxiButton
    private lateinit var btnFareInfo: MtaxiButton
    private lateinit var layoutTip: View
    private lateinit var strokeCoupon: View

    private lateinit var btnOpenCoupon: MtaxiButton
    private lateinit var btnPersonal: MtaxiButton
    private lateinit var btnPay: MtaxiButton
    private lateinit var btnOther: MtaxiButton

    /**
     * tipIndex is the wheel position last confirmed. markupPrice is the tip sent with the booking.
     * canMarkup and fetchMarkupPrice come from getTaskMarkup. totalFare stays null until a fare
     * estimate succeeds.
     */
    private var selectedCoupon: PayCouponBean? = null
    private var tipIndex = 0
    private var markupPrice = 0
    private var canMarkup = 0
    private var fetchMarkupPrice = 0
    private var totalFare: String? = null

    private lateinit var optionWheelLayout: OptionWheelLayout

    /**
     * habitsData is loaded lazily on the first remark tap. selectedHabitsData and memberRemark
     * come back from HabitsActivity and go into the booking.
     */
    internal var habitsData: HabitsData? = null
    internal var selectedHabitsData: HabitsData? = null
    internal var memberRemark: String = ""
    private var selectedHabitsMap = HashMap<String, String>()
    /**
     * An empty lastEstimatedDataJson makes the fare-info button do nothing. lastEstimateErrorMsg
     * holds the server message reused by the dispatch guard.
     */
    private var lastEstimatedDataJson = ""
    private var lastEstimateErrorMsg = ""

    private var twddDispatchDialog: TWDDDispatchDialog? = null
    /**
     * Main-looper handler, so anything posted through it runs on the UI thread.
     */
    private val twddPollingHandler = Handler(Looper.getMainLooper())

    /**
     * findView must run before setListeners and init, because both touch the lateinit views and
     * would throw if they were not yet assigned.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twdd)
        findView()
        setListeners()
        init()
    }

    /**
     * Each request code maps to one child screen: 3 is habits and remark, 1 is the payment picker,
     * 4 is a coupon, 5 is a contact. The codes must stay in step with the startActivityForResult
     * calls.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            val selectedHabitsJson = data.getStringExtra("selectedHabits")
            val remark = data.getStringExtra("memberRemark") ?: ""
            memberRemark = remark

            try {
                // A missing extra becomes "[]", which parses to an empty selection. Malformed JSON
                // also yields an empty HabitsData rather than an exception.
                val selectedData = parseHabitsDataFromJsonArray(selectedHabitsJson ?: "[]")
                selectedHabitsData = selectedData

                // Non-empty habit titles and then the remark are joined by single spaces; for
                // example titles "A" and "B" with remark "C" give "A B C".
                val textBuilder = StringBuilder()
                selectedData.habits?.forEach { habitItem ->
                    val title = habitItem.title
                    if (title.isNotEmpty()) {
                        if (textBuilder.isNotEmpty()) {
                            textBuilder.append(" ")
                        }
                        textBuilder.append(title)
                    }
                }

                if (remark.isNotEmpty()) {
                    if (textBuilder.isNotEmpty()) {
                        textBuilder.append(" ")
                    }
                    textBuilder.append(remark)
                }

                var displayText = textBuilder.toString().trim()
                // The label is capped at 12 characters plus "...". A 15-character text shows its
                // first 12 characters followed by "...".
                if (displayText.length > 12) {
                    displayText = displayText.substring(0, 12) + "..."
                }

                // An empty result restores the placeholder title and hint colour, so clearing
                // every choice resets the button.
                if (displayText.isNotEmpty()) {
                    btnRemark.text = displayText
                    btnRemark.setTextColor(resources.getColor(android.R.color.black))
                } else {
                    btnRemark.text = getString(R.string.twdd_remark_title)
                    btnRemark.setTextColor(resources.getColor(R.color.mesg_word))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                // A missing extra defaults to 1. If no entry in payMethodList has that payUi, 1
                // becomes a temporary credit-card method and any other value becomes a default
                // PayMethod.
                val paymethod = data.getIntExtra("paymethod", 1)
                selectedPay = payMethodList.find { it.payUi == paymethod }
                    ?: if (paymethod == 1) PayMethod.tmpCreditCard() else PayMethod()
                // Can be null, in which case setPaymethod uses the default saved card.
                preferredCardId = data.getStringExtra("selected_card_id")
                setPaymethod()
            }
        }

        if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                // A null or non-coupon extra passes null to setCoupon, which clears the selection
                // and shows the default label.
                val coupon = data?.getSerializableExtra("selectedCoupon") as? PayCouponBean
                setCoupon(coupon)
            }
        }

        if (requestCode == 5) {
            if (resultCode == RESULT_OK && data != null) {
                // The label joins name and phone with no separator, the same way init builds it.
                val c = data.getSerializableExtra("contact") as? BookingContact
                if (c != null) {
                    contact = c
                    textContact.text = "${c.name}${c.phone}"
                }
            }
        }
    }

    /**
     * setupMap only starts the asynchronous map load. The route and camera calls made by
     * setAddress return early until the map exists, and the map callback then draws everything
     * through setMarker and setCameraUpdate.
     */
    private fun init() {
        setupMap()
        setAddress()
        // fetchTaskMarkup and setEstimate read startAddress and endAddress, so they must run after
        // setAddress has copied them.
        fetchTaskMarkup()
        setEstimate()
        setPayList()
        setPaymethod()

        val name = app.getMemberProfile().name ?: ""
        val phone = app.getPhone() ?: ""
        contact = BookingContact(name, phone)
        textContact.text = "$name$phone"

        // For three hard-coded member phone numbers, a coupon with amount 100 is built locally and
        // preselected; it is not fetched from any server.
        if (app.phone == "0900000011" || app.phone == "0900000012" || app.phone == "0900000013") {
            val testCoupon = PayCouponBean().apply {
                amt = "100"
                setS_txt("測試註冊優惠100元")
            }
            setCoupon(testCoupon)
        }
    }

    /**
     * The route and camera fit are requested only when a destination exists. Both do nothing if
     * the map is not ready yet.
     */
    fun setAddress() {
        startAddress = dispatchInfo.origin
        endAddress = dispatchInfo.destination

        if (endAddress != null) {
            doDirection()
            setCameraUpdate()
        }
    }

    fun setEstimate() {
        estimateFareIfReady()
    }

    /**
     * Markers are rebuilt from dispatchInfo rather than from the cached addresses. Each title
     * prefers localeDisplay and falls back to display when it is empty.
     */
    fun setMarker() {
        markerOrigin?.remove()

        val origin = dispatchInfo.origin
        if (origin != null) {
            markerOrigin = googleMap?.addMarker(
                MarkerOptions()
                    .icon(DrawableUtil.bitmapDescriptorFromVector(this, R.drawable.marker_origin))
                    .title(origin.localeDisplay.ifEmpty { origin.display })
                    .position(origin.location)
            )
        }

        markerDestination?.remove()
        val destination = dispatchInfo.destination
        if (destination != null) {
            btnDest.visibility = View.VISIBLE
            textDestAddr.text = destination.localeDisplay.ifEmpty { destination.display }

            markerDestination = googleMap?.addMarker(
                MarkerOptions()
                    .icon(DrawableUtil.bitmapDescriptorFromVector(this, R.drawable.marker_destination))
                    .title(destination.localeDisplay.ifEmpty { destination.display })
                    .position(destination.location)
            )
        }

        // The destination hint hides once the point list holds at least two slots, that is an
        // origin and a destination entry.
        btnDestHint.visibility = if (dispatchInfo.point.size >= 2) View.GONE else View.VISIBLE
        doDirection()
    }

    /**
     * Nothing happens without a map or an origin. With only an origin the camera zooms to level 17
     * on it, and the info window is opened on a later layout pass.
     */
    private fun setCameraUpdate() {
        googleMap?.let { map ->
            val originPos = startAddress?.location ?: return
            val endPos = endAddress?.location ?: run {
                map.setPadding(0, 0, 0, 0)
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(originPos, 17f))
                mapFragment.view?.post {
                    markerOrigin?.showInfoWindow()
                }
                return
            }

            // Posting to the map view lets the title bar and destination bar be measured first.
            // With density 2, a 100px title bar and an 80px visible btnDest, padding is top 220,
            // bottom 110 and 200 on each side, and the bounds get 80px of inset.
            mapFragment.view?.post {
                try {
                    val titleBar = findViewById<View>(R.id.title_bar)
                    val density = resources.displayMetrics.density
                    val paddingTop = if (titleBar != null) {
                        titleBar.height + (density * 60).toInt()
                    } else {
                        0
                    }

                    val paddingBottom = if (btnDest.visibility == View.VISIBLE) {
                        btnDest.height + (density * 15).toInt()
                    } else {
                        (density * 60).toInt()
                    }

                    val paddingHorizontal = (density * 100).toInt()
                    map.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom)

                    val bounds = LatLngBounds.Builder()
                        .include(originPos)
                        .include(endPos)
                        .build()

                    map.animateCamera(
                        CameraUpdateFactory.newLatLngBounds(bounds, (density * 40).toInt()),
                        object : com.google.android.gms.maps.GoogleMap.CancelableCallback {
                            override fun onCancel() {}
                            override fun onFinish() {
                                markerOrigin?.showInfoWindow()
                            }
                        }
                    )
                } catch (e: Exception) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(originPos, 14f))
                    markerOrigin?.showInfoWindow()
                }
            }
        }
    }

    /**
     * Needs both locations and a ready map. The route is fetched on a new single-thread executor,
     * and its callback swaps the old polyline for the new one. A null result leaves any existing
     * line in place.
     */
    private fun doDirection() {
        val startPos = startAddress?.location ?: return
        val endPos = endAddress?.location ?: return
        googleMap ?: return

        val routeExecutor = Executors.newSingleThreadExecutor()
        GetTMCRoute(app, false) { result ->
            if (result != null && googleMap != null) {
                val opt = PolylineOptions()
                opt.geodesic(true)
                opt.color(Color.BLACK)
                // The width is 3dp converted to pixels, so the line looks the same at every screen
                // density.
                opt.width(3 * resources.displayMetrics.density)
                for (latLng in result.route) {
                    opt.add(latLng)
                }
                routePolyline?.remove()
                routePolyline = googleMap!!.addPolyline(opt)
            }
        }.executeOnExecutor(routeExecutor, startPos, endPos)
        routeExecutor.shutdown()
    }

    /**
     * The list holds only a default PayMethod, so lookups by payUi in onActivityResult match
     * against that single entry.
     */
    fun setPayList() {
        payMethodList = arrayListOf(PayMethod())
    }

    private fun findView() {
        btnBack = findViewById<View>(R.id.btn_back) as MtaxiButton
        mapWrapperLayout =
            findViewById<View>(R.id.map_relative_layout) as MapWrapperLayout
        imgCenter = findViewById<View>(R.id.img_center) as ImageView

        val inflater = layoutInflater

        // The info-window views are looked up inside the inflated customwindow layout, not in the
        // activity layout. The map callback later attaches touch listeners to them.
        infoWindow = inflater.inflate(R.layout.customwindow, null) as ViewGroup
        textAddress = infoWindow!!.findViewById<View>(R.id.text_address) as TextView
        layoutBooking =
            infoWindow!!.findViewById<View>(R.id.layout_booking) as LinearLayout
        layoutAddress =
            infoWindow!!.findViewById<View>(R.id.layout_address) as LinearLayout
        btnDest = findViewById<View>(R.id.btn_dest) as LinearLayout
        textDestAddr = findViewById<View>(R.id.text_dest_address) as TextView
        btnDestHint = findViewById<View>(R.id.btn_dest_hint) as LinearLayout
        btnRetarget = findViewById<View>(R.id.btn_retarget)
        layoutPayment = findViewById<View>(R.id.layout_paymethod) as ConstraintLayout
        btnRemark = findViewById<View>(R.id.btn_remark) as MtaxiButton
        textContact = findViewById<View>(R.id.text_contact) as TextView
        btnSettingContact = findViewById<View>(R.id.btn_setting_contact) as MtaxiButton

        textFareEstimate = findViewById<View>(R.id.text_fare_estimate) as TextView
        btnTime = findViewById<View>(R.id.btn_time) as ImageView
        btnDispatch = findViewById<View>(R.id.btn_dispatch) as Button
        btnPayMethod = findViewById<View>(R.id.btn_paymethod) as MtaxiButton

        btnCoupon = findViewById<View>(R.id.btn_coupon) as MtaxiButton
        btnTip = findViewById<View>(R.id.btn_tip) as MtaxiButton
        btnFareInfo = findViewById<View>(R.id.btn_fare_info) as MtaxiButton
        layoutTip = findViewById<View>(R.id.layout_tip)
        strokeCoupon = findViewById<View>(R.id.stroke_coupon)

        btnOpenCoupon = findViewById<View>(R.id.btn_open_coupon) as MtaxiButton
        btnPersonal = findViewById<View>(R.id.btn_personal) as MtaxiButton
        btnPay = findViewById<View>(R.id.btn_pay) as MtaxiButton
        btnOther = findViewById<View>(R.id.btn_other) as MtaxiButton
    }

    /**
     * The async callback stores the map first, because setMarker, setCameraUpdate and
     * mapUiSettings all return early while googleMap is null.
     */
    private fun setupMap() {
        mapFragment =
            supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        MapsInitializer.initialize(getApplicationContext())
        mapFragment.getMapAsync { map ->
            googleMap = map
            mapUiSettings()
            setMarker()
            setCameraUpdate()

            // MapWrapperLayout forwards touches to the info window, which the map otherwise draws
            // as a static image. Tapping the address areas finishes the activity; the booking area
            // does nothing.
            mapWrapperLayout.init(googleMap)
            infoWindowListener = object : OnInfoWindowItemTouchListener(layoutAddress) {
                override fun onClickConfirmed(v: View, marker: Marker) {
                    finish()
                }
            }
            infoWindowAddressListener = object : OnInfoWindowItemTouchListener(textAddress) {
                override fun onClickConfirmed(v: View, marker: Marker) {
                    finish()
                }
            }
            infoWindowBookingListener = object : OnInfoWindowItemTouchListener(layoutBooking) {
                override fun onClickConfirmed(v: View, marker: Marker) {
                }
            }
            layoutAddress.setOnTouchListener(infoWindowListener)
            textAddress.setOnTouchListener(infoWindowAddressListener)
            layoutBooking.setOnTouchListener(infoWindowBookingListener)

            map.setInfoWindowAdapter(object : GoogleMap.InfoWindowAdapter {
                // Returning null here makes the map call getInfoContents and draw the shared
                // infoWindow inside its default frame.
                override fun getInfoWindow(marker: Marker): View? = null

                override fun getInfoContents(marker: Marker): View? {
                    // The shared view is rebound on every call, so it always shows the title of
                    // the marker whose window is opening.
                    textAddress.text = marker.title
                    infoWindowListener?.setMarker(marker)
                    infoWindowAddressListener?.setMarker(marker)
                    infoWindowBookingListener?.setMarker(marker)
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow)
                    return infoWindow
                }
            })

            map.setOnCameraIdleListener { }
            map.setOnCameraMoveStartedListener { }
        }
    }

    fun setListeners() {
        btnBack.setOnClickListener { finish() }

        // Refits the camera to origin and destination after the user has panned away.
        btnRetarget.setOnClickListener {
            if (googleMap != null) {
                setCameraUpdate()
            }
        }

        btnOpenCoupon.setOnClickListener {
            changePage(Page.PAGE_COUPON, Bundle(), null)
        }

        btnPay.setOnClickListener {
            changePage(Page.PAGE_MPAY, null, null)
        }

        btnPersonal.setOnClickListener {
            changePage(Page.PAGE_MENU, null, null)
        }

        btnOther.setOnClickListener {
            changePage(Page.PAGE_OTHER, null, null)
        }

        // The pay button and the payment row open the same picker with the same arguments. Its
        // result is handled under request code 1.
        btnPayMethod.setOnClickListener { _ ->
            toPaySelect(
                this@TWDDActivity,
                dispatchInfo.point,
                payMethodList,
                selectedPay,
                dispatchInfo.selectedPayTabPosition
            )
        }
        layoutPayment.setOnClickListener { _ ->
            toPaySelect(
                this@TWDDActivity,
                dispatchInfo.point,
                payMethodList,
                selectedPay,
                dispatchInfo.selectedPayTabPosition
            )
        }

        // On the first tap the habits are fetched behind a loading dialog, and on success the tap
        // is replayed by performClick so the picker opens. On failure only the loading dialog is
        // dismissed.
        btnRemark.setOnClickListener {
            if (habitsData == null) {
                JDialog.showLoading(this@TWDDActivity)
                lifecycleScope.launch {
                    // Load the habit options once, then reopen the picker
                    val result = twddApiClient.getHabits()
                    JDialog.cancelLoading()
                    result.onSuccess { data ->
                        habitsData = data
                        btnRemark.performClick()
                    }
                }
                return@setOnClickListener
            }
            val intent = Intent(this, HabitsActivity::class.java)
            // Both the full option list and the current selection are sent as JSON arrays of id
            // and title objects, the format read back by parseHabitsDataFromJsonArray.
            val json = habitsData?.let { toJsonArrayString(it) } ?: "[]"
            intent.putExtra("habitsJson", json)
            val selectedJson = selectedHabitsData?.let { toJsonArrayString(it) } ?: "[]"
            intent.putExtra("selectedHabits", selectedJson)
            intent.putExtra("memberRemark", memberRemark)
            startActivityForResult(intent, 3)
        }

        btnCoupon.setOnClickListener {
            val intent = Intent(this@TWDDActivity, TwddCouponActivity::class.java)
            selectedCoupon?.let {
                intent.putExtra("selectedCoupon", it)
            }
            startActivityForResult(intent, 4)
        }

        btnTip.setOnClickListener {
            showTipChooser()
        }

        // The fare breakdown opens only after a successful estimate. It is added over the content
        // view with a back-stack entry, so Back removes it.
        btnFareInfo.setOnClickListener {
            if (lastEstimatedDataJson.isNotEmpty()) {
                val fragment = TWDDFareFragment.newInstance(lastEstimatedDataJson)
                supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment, "twddFareFragment")
                    .addToBackStack("twddFareFragment")
                    .setTransition(androidx.fragment.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit()
            }
        }

        // Guard order matters: a missing origin shows the origin hint, and a destination without a
        // fare shows the last server error or that hint. With no destination at all, dispatch goes
        // ahead without a fare.
        btnDispatch.setOnClickListener {
            if (startAddress == null) {
                JDialog.showDialog(
                    this@TWDDActivity,
                    null,
                    getString(R.string.map_main_origin_hint),
                    -1,
                    *arrayOf(getString(R.string.ok), null)
                )
                return@setOnClickListener
            }

            if (endAddress != null && totalFare == null) {
                val msg = if (lastEstimateErrorMsg.isNotEmpty()) {
                    lastEstimateErrorMsg
                } else {
                    getString(R.string.map_main_origin_hint)
                }
                JDialog.showDialog(
                    this@TWDDActivity,
                    null,
                    msg,
                    -1,
                    *arrayOf(getString(R.string.ok), null)
                )
                return@setOnClickListener
            }

            // Origin followed by the optional destination. This same list is shared by the
            // dispatch dialog, the Work record and the History record.
            val routePoints = ArrayList<com.obtetec.gettaxi.data.Address>()
            routePoints.add(startAddress!!)
            endAddress?.let { routePoints.add(it) }

            twddDispatchDialog = TWDDDispatchDialog(this@TWDDActivity, app, null, routePoints, selectedPay)
            twddDispatchDialog?.show()

            try {
                // payUi 1 becomes payment_type 2; every other method is sent as 1.
                val isCard = selectedPay.payUi == 1

                val bookingObj = JSONObject()

                bookingObj.put("member_name", app.memberProfile.name)
                bookingObj.put("member_phone", app.phone ?: "0900000000")
                bookingObj.put("start_address", startAddress!!.display)
                endAddress?.let {
                    bookingObj.put("end_address", it.display)
                }
                bookingObj.put("call_lat", startAddress!!.location.latitude)
                bookingObj.put("call_lng", startAddress!!.location.longitude)

                bookingObj.put("payment_type", if (isCard) 2 else 1)

                bookingObj.put("payment_id", 0)
                bookingObj.put("coupon_value", "")

                // Habit ids are sent as strings, and the member_habits key is left out when
                // nothing is selected.
                selectedHabitsData?.let { habits ->
                    if (!habits.habits.isNullOrEmpty()) {
                        val idsArr = JSONArray()
                        habits.habits!!.forEach { idsArr.put(it.id.toString()) }
                        bookingObj.put("member_habits", idsArr)
                    }
                }

                bookingObj.put("member_remark", memberRemark)
                // is_markup is derived from markupPrice, so a zero tip sends 0 together with
                // markup_price 0.
                bookingObj.put("is_markup", if (markupPrice > 0) 1 else 0)
                bookingObj.put("is_test", 0)
                bookingObj.put("markup_price", markupPrice)
                bookingObj.put("callback_url", TwddKmmApiClient.TWDD_BASE_URL + "task/gened")
                // A fresh random id is made on every tap, so each press is a separate request.
                bookingObj.put("uuid", UUID.randomUUID().toString())

                val custObj = JSONObject()
                custObj.put("group", app.getGroup())
                custObj.put("phone", app.getPhone() ?: "")
                custObj.put("custid", app.getUuid())
                custObj.put("tel", "")
                bookingObj.put("cust_info", custObj)

                // Card fields are added only for card payment when a card is stored. For a
                // 16-digit number, card_no_6 is the first six digits and card_no_4 the last four;
                // shorter numbers are sent whole in both.
                if (isCard) {
                    val cardObj = dispatchInfo.creditCard
                    if (cardObj != null) {
                        val fullCardNo = cardObj.cardNum ?: ""

                        val payObj = JSONObject()
                        payObj.put("cc_gw", "tappay")
                        payObj.put("card_type", cardObj.cardType?.lowercase() ?: "")
                        payObj.put("card_no_6", if (fullCardNo.length >= 6) fullCardNo.take(6) else fullCardNo)
                        payObj.put("card_no_4", if (fullCardNo.length >= 4) fullCardNo.takeLast(4) else fullCardNo)
                        payObj.put("cc_key", cardObj.cardKey ?: "")
                        payObj.put("cc_token", cardObj.cardToken ?: "")
                        payObj.put("test_flag", "0")

                        bookingObj.put("Pay", payObj)
                    }
                }

                // Only the status POLLING counts as accepted. Its wid is passed to the open
                // dialog, registered as the focused twdd Work in state 0, and persisted before
                // polling starts from state "0".
                DoTwddDispatch(app, OnTaskCompleted { s ->
                    if (s != null) {
                        val status = s.optString("status")
                        if ("POLLING" == status) {
                            val wid = s.optString("wid")
                            twddDispatchDialog?.let {
                                if (it.isShowing) {
                                    it.setWid(wid)
                                }
                            }

                            val dInfo = DispatchInfo()
                            val work = Work(wid, dInfo)
                            work.dispatchState.setTwdd(true)
                            work.dispatchState.state = 0
                            work.dispatchState.point = routePoints

                            app.setFocusWork(work)
                            // GetWorkIdList leaves no list (null) while the member has no work.
                            if (app.workList == null) app.workList = HashMap()
                            app.workList[wid] = work

                            // Failures writing to WorkDb or HistoryDb are ignored, so polling
                            // still starts even if nothing was saved.
                            try {
                                val db = WorkDb(app)
                                db.open()
                                db.insert(work, null)
                                db.close()

                                val todTimestamp = System.currentTimeMillis()
                                // A null or non-numeric fare is stored as 0.
                                val fareValue = totalFare?.toIntOrNull() ?: 0
                                val ordnoDisplay = selectedPay.title

                                val history = History(wid, todTimestamp, routePoints, fareValue, ordnoDisplay, "代駕任務")
                                history.setTwdd(true)

                                val historyDb = HistoryDb(app)
                                historyDb.open()
                                historyDb.insertTwddHistory(history)
                                historyDb.close()
                            } catch (_: Exception) {
                            }

                            startPollingWorkState(wid, "0")
                        } else {
                            // Any other status closes the dialog and shows the server msg, or the
                            // default match-error text when msg is absent.
                            if (twddDispatchDialog?.isShowing == true) {
                                twddDispatchDialog?.dismiss()
                            }
                            val errMsg = s.optString("msg", getString(R.string.twdd_match_error))
                            JDialog.showDialog(
                                this@TWDDActivity,
                                getString(R.string.twdd_match_error),
                                errMsg,
                                -1,
                                *arrayOf(getString(R.string.ok), null)
                            )
                        }
                    } else {
                        // A null reply is treated as a transport or parse failure and shows the
                        // generic data error.
                        if (twddDispatchDialog?.isShowing == true) {
                            twddDispatchDialog?.dismiss()
                        }
                        JDialog.showDialog(
                            this@TWDDActivity,
                            getString(R.string.twdd_match_error),
                            getString(R.string.data_error),
                            -1,
                            *arrayOf(getString(R.string.ok), null)
                        )
                    }
                }).execute(bookingObj)

            } catch (e: Exception) {
                // An exception while building the booking closes the dialog, so it is not left
                // spinning.
                if (twddDispatchDialog?.isShowing == true) {
                    twddDispatchDialog?.dismiss()
                }
                e.printStackTrace()
            }
        }

        // These taps call setDestination, which finishes this screen. The fare text acts only
        // while there is no destination.
        btnDest.setOnClickListener { setDestination() }
        btnDestHint.setOnClickListener { setDestination() }
        textFareEstimate.setOnClickListener {
            if (endAddress == null) {
                setDestination()
            }
        }
        // The current contact is passed in, and the edited one comes back under request code 5.
        btnSettingContact.setOnClickListener {
            val intent = Intent(this@TWDDActivity, BookingContactActivity::class.java)
            intent.putExtra("contact", contact)
            startActivityForResult(intent, 5)
        }
    }

    @SuppressLint("MissingPermission")
    private fun mapUiSettings() {
        val map = googleMap ?: return
        val setting = map.uiSettings
        setMyLocation()
        setting.isScrollGesturesEnabled = true
        setting.isZoomGesturesEnabled = true
        map.setMaxZoomPreference(20f)
        map.setMinZoomPreference(5f)
        setting.isTiltGesturesEnabled = false
        setting.isRotateGesturesEnabled = false
        setting.isCompassEnabled = false
        setting.isMyLocationButtonEnabled = false
        setting.isZoomControlsEnabled = false
        setting.isMapToolbarEnabled = false
    }

    @SuppressLint("MissingPermission")
    private fun setMyLocation() {
        val map = googleMap ?: return
        // The blue location dot follows checkLocationPermission, so it stays off without
        // permission.
        map.isMyLocationEnabled = checkLocationPermission()
    }

    /**
     * These listener overrides have empty bodies.
     */
    override fun onCameraMove() {
    }

    override fun onCameraMoveStarted(i: Int) {
    }

    override fun onCameraIdle() {
    }

    /**
     * Needs both addresses. The pickup time is now plus 10 minutes in Taiwan locale; at 14:00:00
     * it is sent as the same date at 14:10:00.
     */
    fun estimateFareIfReady() {
        val s = startAddress ?: return
        val e = endAddress ?: return

        textFareEstimate.text = getString(R.string.twdd_estimate_loading)

        try {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.TAIWAN)
            val pickupTime = sdf.format(Date(System.currentTimeMillis() + 10 * 60 * 1000))

            val trailReq = TrailRequest(
                pickupTime,
                s.display,
                e.display
            )

            lifecycleScope.launch {
                val trailResult = twddApiClient.getTrail(trailReq)
                if (trailResult.isSuccess) {
                    val data = trailResult.getOrNull()!!
                    lastEstimateErrorMsg = ""

                    // Only the four fee fields are copied into JSON, under the keys TWDDFareFragment
                    // reads, for it to show when the fare-info button is tapped.
                    val jo = JSONObject()
                    val trail = data.trail
                    if (trail != null) {
                        val trailJo = JSONObject()
                        trailJo.put("total_fee", trail.totalFee)
                        trailJo.put("start_fee", trail.baseFee)
                        trailJo.put("extra_fee", trail.surgeFee)
                        trailJo.put("markup_fee", trail.markupFee)
                        jo.put("trail", trailJo)
                    }
                    lastEstimatedDataJson = jo.toString()
                    btnFareInfo.visibility = View.VISIBLE

                    // A missing trail leaves totalFare as an empty string, not null. Dispatch then
                    // passes the fare guard, and the button shows the plain match label.
                    totalFare = data.trail?.totalFee ?: ""
                    textFareEstimate.text = getString(R.string.twdd_match_estimate).replace("@fare", totalFare ?: "")
                    btnDispatch.text = if (totalFare?.isNotEmpty() == true) {
                        getString(R.string.twdd_match_estimate_button).replace("@fare", totalFare ?: "")
                    } else {
                        getString(R.string.twdd_match)
                    }
                }
                // Runs only on failure, because exceptionOrNull is null for a success.
                trailResult.exceptionOrNull()?.let { ex ->
                    val apiEx = ex as? TwddApiException
                    // Only a TwddApiException with a non-empty code counts as a server message. It
                    // is shown and kept for the dispatch guard; other failures show a generic text
                    // and store an empty message.
                    lastEstimateErrorMsg = if (apiEx?.code?.isNotEmpty() == true) {
                        apiEx?.message ?: ""
                    } else {
                        ""
                    }
                    textFareEstimate.text = if (apiEx?.code?.isNotEmpty() == true) {
                        apiEx?.message
                    } else {
                        getString(R.string.twdd_estimate_error)
                    }
                    lastEstimatedDataJson = ""
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Needs only the origin. When canMarkup is 1 the tip row and coupon divider are shown, and
     * fetchMarkupPrice becomes the one non-zero tip offered. A failure changes nothing.
     */
    fun fetchTaskMarkup() {
        val s = startAddress ?: return
        lifecycleScope.launch {
            val result = twddApiClient.getTaskMarkup(
                s.location.latitude,
                s.location.longitude
            )
            if (result.isSuccess) {
                val data = result.getOrNull()!!
                canMarkup = data.canMarkup
                fetchMarkupPrice = data.markupPrice
                layoutTip.visibility = if (canMarkup == 1) View.VISIBLE else View.GONE
                strokeCoupon.visibility = if (canMarkup == 1) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Passing null clears the coupon and restores the default button label.
     */
    fun setCoupon(coupon: PayCouponBean?) {
        selectedCoupon = coupon
        btnCoupon.text = coupon?.s_txt ?: getString(R.string.twdd_select_coupon)
    }

    /**
     * Opens only when dispatchSettings and its tips are non-null. The options are "0" plus
     * fetchMarkupPrice when that is positive, and a new sheet is built on each call.
     */
    fun showTipChooser() {
        val settings: DispatchSettings? = app.dispatchSettings

        if (settings != null && settings.tips != null) {
            listBottomSheetDialog = BottomSheetDialog(this@TWDDActivity)
            val inflater = LayoutInflater.from(this@TWDDActivity)
            val v = inflater.inflate(R.layout.slide_select_list, null)
            val cancelButton = v.findViewById<View>(R.id.btn_cancel) as MtaxiButton
            val title = v.findViewById<View>(R.id.text_title) as TextView
            title.text = app.getString(R.string.call_car_tip_price_title)
            val okButton = v.findViewById<View>(R.id.btn_ok) as MtaxiButton

            listBottomSheetDialog!!.setContentView(v)
            listBottomSheetDialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Setting the peek height to the content height makes the sheet open fully, and the
            // parent background is made transparent to match the window.
            listBottomSheetDialog!!.setOnShowListener { _ ->
                try {
                    val parent = v.parent as View
                    val behavior = BottomSheetBehavior.from(parent)
                    behavior.peekHeight = v.height
                    (v.parent as View).setBackgroundColor(Color.TRANSPARENT)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            optionWheelLayout = v.findViewById<View>(R.id.wheel_layout) as OptionWheelLayout

            val mPriceList = ArrayList<String>()
            mPriceList.add("0")
            if (fetchMarkupPrice > 0) {
                mPriceList.add(fetchMarkupPrice.toString())
            }

            // A stale index is reset. If the markup price dropped to 0 after index 1 was chosen,
            // the list has one entry and the wheel starts at 0.
            if (tipIndex >= mPriceList.size) tipIndex = 0

            optionWheelLayout.setData(mPriceList)
            optionWheelLayout.setDefaultPosition(tipIndex)

            // The wheel choice is held here and committed to tipIndex only on OK, so Cancel keeps
            // the previous tip.
            val selectedPosition = intArrayOf(tipIndex)

            cancelButton.setOnClickListener { _ ->
                listBottomSheetDialog?.dismiss()
            }

            optionWheelLayout.setOnOptionSelectedListener { position, _ ->
                selectedPosition[0] = position
            }

            okButton.setOnClickListener { _ ->
                tipIndex = selectedPosition[0]
                // The suffix character is stripped before parsing. With options "0" and "200",
                // choosing index 1 sets markupPrice to 200 and the tip label; a parse failure
                // resets the tip to 0.
                val tipStr = mPriceList[tipIndex]
                val priceNum = tipStr.replace("元", "")
                try {
                    markupPrice = Integer.parseInt(priceNum)
                    val tipTitle = if (markupPrice > 0) {
                        getString(R.string.twdd_tip).replace("@tips", tipStr)
                    } else {
                        app.getString(R.string.booking_estimate_none_tip_title)
                    }
                    btnTip.text = tipTitle
                } catch (e: NumberFormatException) {
                    markupPrice = 0
                    btnTip.text = app.getString(R.string.booking_estimate_none_tip_title)
                }
                listBottomSheetDialog?.dismiss()
            }

            listBottomSheetDialog!!.show()
        }
    }

    /**
     * payUi 0 clears the card. payUi 1 tries the preferred card restricted to the "creditcard"
     * type, falls back to UiHelper's selection, and closes PayDB afterwards. Other values keep the
     * current card; the button is redrawn in every case.
     */
    private fun setPaymethod() {
        when (selectedPay.payUi) {
            0 -> {
                dispatchInfo.creditCard = null
            }
            1 -> {
                val types = ArrayList<String>()
                types.add("creditcard")
                val payDB = PayDB(this@TWDDActivity)
                payDB.open()
                var card = if (preferredCardId != null && preferredCardId!!.isNotEmpty()) {
                    payDB.getCreditCardByIdInTypes(preferredCardId, types)
                } else null

                if (card == null) {
                    card = UiHelper.getSelectedCreditCard(this@TWDDActivity, types)
                }
                dispatchInfo.creditCard = card

                payDB.close()
            }
        }
        UiHelper.setPaymethodView(app, btnPayMethod, selectedPay, dispatchInfo.creditCard, true, null)
    }

    /**
     * Edits dispatchInfo.point in place. When it holds only the origin, a null slot is inserted,
     * so [origin] becomes [origin, null] and the target is 1. The result tells the caller which
     * slot to fill.
     */
    fun setDestination() {
        val pointList = dispatchInfo.point
        if (pointList.size == 1) {
            pointList.add(1, null)
        }
        val resultIntent = Intent()
        resultIntent.putExtra("target", pointList.size - 1)
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Writes each habit as an object with id and title, the format HabitsActivity receives and
     * parseHabitsDataFromJsonArray reads back.
     */
    fun toJsonArrayString(source: HabitsData): String {
        val arr = JSONArray()
        for (item in source.habits) {
            val o = JSONObject()
            o.put("id", item.id)
            o.put("title", item.title)
            arr.put(o)
        }
        return arr.toString()
    }

    /**
     * Missing fields become id 0 and an empty title. Any malformed input returns an empty
     * HabitsData, dropping the whole list rather than keeping the entries already parsed.
     */
    fun parseHabitsDataFromJsonArray(json: String): HabitsData {
        return try {
            val arr = JSONArray(json)
            val list = ArrayList<HabitItem>()
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                val habitId = o.optInt("id")
                val habitTitle = o.optString("title")
                list.add(HabitItem(habitId, habitTitle))
            }
            HabitsData(list)
        } catch (e: Exception) {
            HabitsData()
        }
    }

    companion object
}
