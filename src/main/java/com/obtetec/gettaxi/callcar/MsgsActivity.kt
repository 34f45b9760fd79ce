/*
 * Lets the user pick canned messages for the driver and toggle a no-meter option, then returns the
 * picks to the caller. init reads the incoming maps and flag from the intent extras and builds one
 * checkbox per entry of app.mTmp.DriverMsg in a wrapping flexbox. It also restores the no-meter
 * checkbox from app state and a stored inhibit time. Each message checkbox edits driverTxtMap and
 * count. The OK layout then copies the map into the dispatch info, rebuilds
 * TaxiApp.mDriverCannedMsgs and sends both maps back as the activity result.
 */
package com.obtetec.gettaxi.callcar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.obtetec.gettaxi.ModuleActivity
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.TaxiApp
import com.obtetec.gettaxi.bean.DriverCannedMsg
import com.obtetec.gettaxi.databinding.ActivityMsgsBinding

class MsgsActivity : ModuleActivity() {
    lateinit var binding : ActivityMsgsBinding;
    /**
     * Number of currently checked message boxes; whenever a toggle leaves it non-zero, the OK
     * layout is made visible.
     */
    var count = 0

    /**
     * Selected driver messages keyed by cannedId; it starts empty, is replaced by the caller's map
     * in init, and is edited by the checkboxes.
     */
    var driverTxtMap: HashMap<String?, DriverCannedMsg?>? = HashMap()
    /**
     * Address messages passed in by the caller; they get no checkboxes, but they are appended to
     * TaxiApp.mDriverCannedMsgs and returned unchanged.
     */
    var addrEmMap: HashMap<String?, DriverCannedMsg?>? = HashMap()
    var driverViews: ArrayList<CheckBox?>? = ArrayList()
    var isShowEnableNoneMeter = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMsgsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setListener()
        init()
    }

    private fun setListener(){
        binding.layoutOK.setOnClickListener{
            val settings: SharedPreferences = getSharedPreferences("PickTeam", MODE_PRIVATE)
            // The no-meter state is saved under "PickTeam" before the null checks, so it is stored
            // even when no result is sent.
            settings.edit().putBoolean("enableNoneMeter", binding.checkboxEnableNoneMeter.isChecked()).apply()
            // Without a dispatch info in app.mTmp nothing more happens, and the activity stays
            // open.
            if (app.mTmp != null && app.mTmp.mDispatchInfo != null && driverTxtMap != null)
            {
                // A copy is stored so later checkbox edits to driverTxtMap do not change the
                // dispatch info's map; HashMap.clone is shallow, so both maps share the same
                // DriverCannedMsg objects.
                app.mTmp.mDispatchInfo.driverText = driverTxtMap!!.clone() as HashMap<String?, DriverCannedMsg?>
               // The shared list is rebuilt from scratch with driver messages first and address
               // messages after them; a null value in either map makes !! throw.
               TaxiApp.mDriverCannedMsgs.clear()
                for((_,v) in driverTxtMap!!){
                    TaxiApp.mDriverCannedMsgs.add(v!!)
                }

                for((_,v) in addrEmMap!!){
                    TaxiApp.mDriverCannedMsgs.add(v!!)
                }
                val b = Bundle()
                b.putSerializable("driverCannedMessage", driverTxtMap)
                b.putSerializable("addressEm", addrEmMap)
                val result = Intent()
                result.putExtras(b)
                setResult(Activity.RESULT_OK, result)
                finish()
            }
        }

        binding.btnBack.setOnClickListener{
            finish()
        }
        binding.checkboxEnableNoneMeter.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Turning the option on clears any stored inhibit time, so init will not force the
                // option off next time.
                getSharedPreferences("BusSetting", Context.MODE_PRIVATE).edit()
                    .remove("nometer_inhibit_time").apply()
            }
            app.setIsEnableNoMeter(isChecked)
        }
    }

    private fun init(){
        val b = intent.extras
        if (b != null) {
            driverTxtMap = b.getSerializable("driverCannedMessage") as HashMap<String?, DriverCannedMsg?>?
            if (b.getSerializable("addressEm") != null) {
                addrEmMap = b.getSerializable("addressEm") as HashMap<String?, DriverCannedMsg?>?
            }
            isShowEnableNoneMeter = b.getBoolean("isShowEnableNoneMeter", false)
        }
        addDriverMsg()
        binding.layoutEnableNoneMeter.visibility =
            if (isShowEnableNoneMeter) View.VISIBLE else View.GONE
        val sp = getSharedPreferences("BusSetting", Context.MODE_PRIVATE)
        // A stored inhibit time in the future makes the difference negative, which forces the
        // option off: now 1000 and inhibit 5000 give -4000. A missing key reads as 0 and never
        // triggers this.
        if (System.currentTimeMillis() - sp.getLong("nometer_inhibit_time", 0L) < 0) {
            app.setIsEnableNoMeter(false)
            binding.checkboxEnableNoneMeter.isChecked = false
        } else if (app.isEnableNoMeter()) {
            app.setIsEnableNoMeter(true)
            binding.checkboxEnableNoneMeter.isChecked = true
        } else {
            app.setIsEnableNoMeter(false)
            binding.checkboxEnableNoneMeter.isChecked = false
        }
        if (binding.checkboxEnableNoneMeter.isChecked) {
            // 已啟用時清除停用到期時間
            getSharedPreferences("BusSetting", Context.MODE_PRIVATE).edit()
                .remove("nometer_inhibit_time").apply()
        }
    }
    fun addDriverMsg() {
        try {
            val container = binding.dispDriverLayout
            container.removeAllViews()
            val layout = FlexboxLayout(this)
            layout.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layout.flexDirection = FlexDirection.ROW
            layout.flexWrap = FlexWrap.WRAP
            layout.justifyContent = JustifyContent.FLEX_START

            val params = FlexboxLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Sizes are given in dp and scaled by the screen density, then converted to whole
            // pixels.
            val density = resources.displayMetrics.density
            params.setMargins(0, 0, (15 * density).toInt(), (15 * density).toInt())
            val size = app.mTmp.DriverMsg.size
            for (i in 0 until size) {
                val msg = app.mTmp.DriverMsg[i]
                val btn = LayoutInflater.from(this).inflate(R.layout.msg, null, false) as CheckBox
                btn.background = ContextCompat.getDrawable(this,R.drawable.message_red_background)
                btn.layoutParams = params
                btn.text = msg!!.cannedName
                btn.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimensionPixelSize(R.dimen.driver_msg_text_size).toFloat()
                )
                btn.setPadding((10 * density).toInt(), (10 * density).toInt(), (10 * density).toInt(), (10 * density).toInt())
                btn.setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        btn.setTextColor(resources.getColor(R.color.White))
                        // Checking a box adds the message under its cannedId and raises count;
                        // unchecking it removes the message and lowers count.
                        driverTxtMap!![msg.cannedId] = msg
                        count++
                    } else {
                        btn.setTextColor(resources.getColor(R.color.mesg_word))
                        driverTxtMap!!.remove(msg.cannedId)
                        count--
                    }
                    if (count != 0) binding.layoutOK.visibility = View.VISIBLE
                }

                // This is set after the listener is attached, so a message already in the caller's
                // map fires the listener, counts toward count and shows the OK layout; boxes that
                // start unchecked fire nothing.
                btn.isChecked = driverTxtMap!!.containsKey(msg.cannedId)
                layout.addView(btn)
            }
            binding.dispDriverLayout.addView(layout)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
