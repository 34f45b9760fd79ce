/*
 * Lets the user request a taxi using addresses that arrive in the intent extras or in stored
 * scheme data. init fills the point list and the two address fields, fetches the call-car config
 * and reverse-geocodes the origin. The two call-now buttons need an origin and a loaded
 * webCallCarConfigList. Origins flagged isB320 or isB330 go to the booking page, and guests must
 * first choose login/register or the web flow; other origins go to toCallCar. Tapping a field
 * records target and opens AutocompleteAddress, whose result comes back through onActivityResult
 * into setAddress, and BookingSettingCallback handles booking more than 30 minutes ahead.
 */
package com.obtetec.gettaxi.callcar

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import com.obtetec.gettaxi.DispatchActivity
import com.obtetec.gettaxi.OnTaskCompleted
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.UiHelper
import com.obtetec.gettaxi.asynctask.GetBookingSetting
import com.obtetec.gettaxi.asynctask.GetWebCallAppConfig
import com.obtetec.gettaxi.bean.WebCallCarConfig
import com.obtetec.gettaxi.data.Address
import com.obtetec.gettaxi.data.DispatchInfo
import com.obtetec.gettaxi.data.Page
import com.obtetec.gettaxi.data.ReverseGeocoding
import com.obtetec.gettaxi.view.MtaxiButton
import com.obtetec.util.JDialog
import java.util.concurrent.Executors

class WebCallCarActivity : DispatchActivity() {

    /**
     * These view fields stay null until findView runs in onCreate, and every listener dereferences
     * them with !!.
     */
    @JvmField var btnBack: MtaxiButton? = null
    @JvmField var editOrigin: EditText? = null
    @JvmField var editDestination: EditText? = null
    @JvmField var btnCallTaxi: LinearLayout? = null                   // 駕駛現在來
    @JvmField var btnCallPrePayTaxi: LinearLayout? = null             // 駕駛先來電
    @JvmField var btnBookingWithin30: LinearLayout? = null            // 預約30分鐘內
    @JvmField var btnBookingAfter30: LinearLayout? = null             // 預約30分鐘後

    /**
     * Index 0 is the origin and index 1 the destination. It stays null until init gets a bundle or
     * a field is tapped, and it is passed whole to the booking page and to BookingMainActivity.
     */
    @JvmField var point: ArrayList<Address?>? = null
    /**
     * The slot in point that the last AutocompleteAddress launch was for (0 origin, 1
     * destination); onActivityResult reads it to know which slot to replace.
     */
    @JvmField var target: Int = 0

    private val bookingSettingExecutor = Executors.newSingleThreadExecutor()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_call_car)

        // findView must run before setListener and init, because both dereference the view fields
        // with !!.
        findView()
        setListener()
        init()
    }

    override fun onDestroy() {
        bookingSettingExecutor.shutdown()
        super.onDestroy()
    }

    private fun findView() {
        btnBack = findViewById(R.id.btn_back)
        editOrigin = findViewById(R.id.edit_origin)
        editDestination = findViewById(R.id.edit_destination)
        btnCallTaxi = findViewById(R.id.btn_call_taxi)
        btnCallPrePayTaxi = findViewById(R.id.btn_call_prepay_taxi)
        btnBookingWithin30 = findViewById(R.id.btn_booking_within_30)
        btnBookingAfter30 = findViewById(R.id.btn_booking_after_30)
    }

    private fun setListener() {
        btnBack!!.setOnClickListener {
            finish()
        }

        // Checks run in order: no origin shows the address error, a null config list makes the
        // tap do nothing, then the origin's isB320/isB330 flags choose between the booking route
        // and toCallCar.
        btnCallTaxi!!.setOnClickListener {
            if (point?.firstOrNull() == null) {
                JDialog.showDialog(this,
                    app.getString(R.string.note),
                    app.getString(R.string.booking_note_error_address),
                    -1,
                    app.getString(R.string.understand),
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                    }
                )
                return@setOnClickListener
            }

            if (app.webCallCarConfigList != null) {
                if (point!![0]!!.isB320 || point!![0]!!.isB330) {
                    // 機場地址提示!
                    JDialog.showDialog(this,
                        app.getString(R.string.note),
                        app.getString(R.string.booking_airport_pickup_msg),
                        -1,
                        app.getString(R.string.understand),
                        DialogInterface.OnClickListener { _, _ ->
                            if (app.getMemberProfile().isGuest) {
                                // Guests cannot reach the booking page: they choose between
                                // logging out to register and the web booking flow.
                                JDialog.showDialog(this,
                                    getString(R.string.note),
                                    getString(R.string.login_register_booking_hint),
                                    -1,
                                    app.getString(R.string.login_register_booking_to_register),
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        if (getSharedPreferences("loginJson", MODE_PRIVATE).contains("loginJson")) {
                                            // The stored loginJson entry is removed only when it
                                            // is present; logout follows either way.
                                            getSharedPreferences("loginJson", MODE_PRIVATE)
                                                .edit()
                                                .remove("loginJson")
                                                .apply()
                                        }
                                        UiHelper.logout(this, true)
                                        dialog.dismiss()
                                    },
                                    app.getString(R.string.login_register_booking_to_web),
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        // 到登入/註冊web版本
                                        UiHelper.getBookingWeb(this, "bookinggeneral")
                                        dialog.dismiss()
                                    }
                                )
                                // Returning here skips the bundle below, so guests never reach
                                // PAGE_BOOKING.
                                return@OnClickListener
                            }
                            // Non-guests go to the booking page with the whole point list and type
                            // AirportPickUp.
                            val bundle = Bundle()
                            bundle.putSerializable("point", point)
                            bundle.putString("type", "AirportPickUp")
                            changePage(Page.PAGE_BOOKING, bundle,-1)
                        }
                    )
                } else {
                    // The third argument is false here and true in the prepay listener, which also
                    // copies point into dispatchInfo first.
                    toCallCar(this, point!![0], false, 0, null)
                }
            }
        }

        // Same checks and airport branch as btnCallTaxi; only the non-airport branch differs.
        btnCallPrePayTaxi!!.setOnClickListener {
            if (point?.firstOrNull() == null) {
                JDialog.showDialog(
                        this,
                        app.getString(R.string.note),
                        app.getString(R.string.booking_note_error_address),
                        -1,
                        app.getString(R.string.understand),
                        DialogInterface.OnClickListener { dialog, _ ->
                            dialog.dismiss()
                        }
                )
                return@setOnClickListener
            }

            if (app.webCallCarConfigList != null) {
                if (point!![0]!!.isB320 || point!![0]!!.isB330) {
                    // 機場地址提示!
                    JDialog.showDialog(this,
                        app.getString(R.string.note),
                        app.getString(R.string.booking_airport_pickup_msg),
                        -1,
                        app.getString(R.string.understand),
                        DialogInterface.OnClickListener { _, _ ->
                            if (app.getMemberProfile().isGuest) {
                                JDialog.showDialog(this,
                                    getString(R.string.note),
                                    getString(R.string.login_register_booking_hint),
                                    -1,
                                    app.getString(R.string.login_register_booking_to_register),
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        if (getSharedPreferences("loginJson", MODE_PRIVATE).contains("loginJson")) {
                                            getSharedPreferences("loginJson", MODE_PRIVATE)
                                                .edit()
                                                .remove("loginJson")
                                                .apply()
                                        }
                                        UiHelper.logout(this, true)
                                        dialog.dismiss()
                                    },
                                    app.getString(R.string.login_register_booking_to_web),
                                    DialogInterface.OnClickListener { dialog, _ ->
                                        // 到登入/註冊web版本
                                        UiHelper.getBookingWeb(this, "bookinggeneral")
                                        dialog.dismiss()
                                    }
                                )
                                return@OnClickListener
                            }
                            val bundle = Bundle()
                            bundle.putSerializable("point", point)
                            bundle.putString("type", "AirportPickUp")
                            changePage(Page.PAGE_BOOKING, bundle,-1)
                        }
                    )
                } else {
                    // dispatchInfo is created only when missing, so an existing one keeps its
                    // other fields and only its point is replaced.
                    if (dispatchInfo == null) {
                        dispatchInfo = DispatchInfo()
                    }
                    dispatchInfo!!.point = point
                    toCallCar(this, point!![0], true, 0, null)
                }
            }
        }

        btnBookingWithin30!!.setOnClickListener {
            // Only shows an informational dialog; no booking is started.
            JDialog.showDialog(this,
                app.getString(R.string.note),
                app.getString(R.string.web_call_car_booking_within_30_msg),
                -1,
                app.getString(R.string.understand),
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                }
            )
        }

        btnBookingAfter30!!.setOnClickListener {
            // Guests go straight to the web booking flow. Signed-in users fetch booking settings,
            // and BookingSettingCallback turns the result into a BookingMainActivity launch.
            if (app.getMemberProfile().isGuest) {
                // 到登入/註冊web版本
                UiHelper.getBookingWeb(this, "bookinggeneral")
                return@setOnClickListener
            }
            val getBookingSetting = GetBookingSetting(app, BookingSettingCallback(this))
            // Taps share one single-thread executor. The request carries the appTypeNew
            // string, the platform name and the user's phone.
            getBookingSetting.executeOnExecutor(
                bookingSettingExecutor,
                getBookingSetting.Request(app.getString(R.string.appTypeNew), "Android", app.phone)
            )
        }

        editOrigin!!.setOnClickListener {
            // target is set before the launch so that onActivityResult writes the chosen address
            // back to the origin slot.
            target = 0
            toAutoComplete(0)
        }

        editDestination!!.setOnClickListener {
            target = 1
            toAutoComplete(1)
        }
    }

    private fun init() {
        // The config fetch starts first; until webCallCarConfigList arrives, the call-now buttons
        // do nothing.
        getWebCallAppConfig()

        // Intent extras take priority and the app's scheme data is the fallback; the scheme data
        // is cleared at the end either way, so it is used only once.
        var bundle = intent.extras
        if (bundle == null) {
            bundle = app.getSchemeData()
        }

        if (bundle != null) {
            // Any bundle yields a fresh list, which may stay empty until a field is picked.
            point = ArrayList()
            val originAddress = bundle.getSerializable("origin_address") as Address?
            if (originAddress != null) {
                point!!.add(0, originAddress)
                editOrigin!!.setText(originAddress.display)
                // Reverse geocoding runs only for an editable origin, and it updates point[0] in
                // place.
                updateAddress()
            }
            val destinationAddress = bundle.getSerializable("destination_address") as Address?
            if (destinationAddress != null) {
                // ArrayList.add(index) needs index <= size, so inserting at 1 needs an entry
                // already at 0.
                if (point!!.isEmpty()) point!!.add(null)
                point!!.add(1, destinationAddress)
                editDestination!!.setText(destinationAddress.display)
            }
            bundle.remove("origin_address")
            bundle.remove("destination_address")

            val originAddressOnly = bundle.getSerializable("origin_address_only") as Address?
            if (originAddressOnly != null) {
                // The _only origin takes slot 0, replacing any origin already there. The
                // field is disabled and dimmed to half opacity so the address cannot be changed.
                if (point!!.isEmpty()) point!!.add(originAddressOnly) else point!![0] = originAddressOnly
                editOrigin!!.alpha = 0.5f
                editOrigin!!.isEnabled = false
                editOrigin!!.setText(originAddressOnly.display)
            }

            val destinationAddressOnly = bundle.getSerializable("destination_address_only") as Address?
            if (destinationAddressOnly != null) {
                if (point!!.isEmpty()) point!!.add(null)
                point!!.add(1, destinationAddressOnly)
                editDestination!!.alpha = 0.5f
                editDestination!!.isEnabled = false
                editDestination!!.setText(destinationAddressOnly.display)
            }
        }
        if (app.getSchemeData() != null) {
            app.setSchemeData(null)
        }
    }

    fun getWebCallAppConfig() {
        // The loading dialog shown here is cancelled by getWebCallAppConfigHandler when the config
        // list arrives.
        JDialog.showLoading(this)
        val task = GetWebCallAppConfig(app, getWebCallAppConfigHandler)
        task.executeOnExecutor(Executors.newSingleThreadExecutor())
    }

    @JvmField
    val getWebCallAppConfigHandler = object : OnTaskCompleted<ArrayList<WebCallCarConfig>> {
        override fun onTaskCompleted(result: ArrayList<WebCallCarConfig>) {
            JDialog.cancelLoading()
            // Storing the list on app is what unlocks both call-now listeners, which do nothing
            // while it is null.
            app.webCallCarConfigList = result
        }
    }

    fun toAutoComplete(target: Int) {
        // A missing list is created empty, and slots up to target are added empty, so a link
        // without addresses (or with the origin only) has its stops picked here.
        if (point == null) {
            point = ArrayList()
        }
        while (point!!.size <= target) point!!.add(null)
        if (target < point!!.size) {
            hideKeyboard()
            val intent = Intent(this, AutocompleteAddress::class.java)
            val bundle = Bundle()
            // The current address is passed to the picker, and request code 0 is the one
            // onActivityResult matches.
            bundle.putSerializable("address", point!![target])
            bundle.putInt("target", target)
            bundle.putString("title", app.getString(R.string.address_edit_title))
            intent.putExtras(bundle)
            startActivityForResult(intent, 0)
        }
    }

    private fun setAddress(address: Address?, target: Int) {
        // The slot is replaced, so target must already exist in point. The origin requires a
        // non-null address, while a null destination clears its field to an empty string.
        point!![target] = address
        if (target == 0) {
            editOrigin!!.setText(address!!.display)
        } else {
            editDestination!!.setText(address?.display ?: "")
        }
        hideKeyboard()
    }

    private fun updateAddress() {
        // Reverse-geocodes the origin's location with the configured map API type.
        val origin = point!![0]!!
        val task = ReverseGeocoding(app,
            object : OnTaskCompleted<ReverseGeocoding.Response?> {
                override fun onTaskCompleted(result: ReverseGeocoding.Response?) {
                    JDialog.cancelLoading()
                    if (result?.address != null) {
                        // Country, district, street, postal code and location are copied onto the
                        // origin object that was geocoded, and dph only when the response has one.
                        origin.apply {
                            country = result.address.country
                            district = result.address.district
                            street = result.address.street
                            postalCode = result.address.postalCode
                            location = result.address.location
                            if (result.address.dph != null) {
                                dph = result.address.dph
                            }
                        }
                    }
                }
            },
            app.mapApiSetting.type
        )

        task.executeOnExecutor(
            Executors.newSingleThreadExecutor(),
            origin.location
        )
    }
    // 收到返回值
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 0 with RESULT_OK and non-null data is handled; the address goes to the
        // slot recorded in target when the picker opened.
        when (requestCode) {
            0 -> if (resultCode == RESULT_OK) {
                if (data != null) {
                    val address = data.getSerializableExtra("address") as Address?
                    setAddress(address, target)
                }
            }
        }
    }

    companion object
}
