/*
 * Lets the user pick habit tags from a JSON list and add a remark, then hands both back to the
 * caller. initData reads the extras and builds one checkbox per habit in a wrapping flexbox. Each
 * checkbox keeps selectedHabits in step and shows OK only while something is selected. OK returns
 * the selection as a JSON array of id and title with RESULT_OK, while back finishes without
 * setting a result.
 */
package com.obtetec.gettaxi.twdd

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexboxLayout
import com.obtetec.gettaxi.ModuleActivity
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.view.MtaxiButton
import com.evnonix.sdk.model.HabitItem
import org.json.JSONArray
import org.json.JSONObject

class HabitsActivity : ModuleActivity() {
    private lateinit var dispLayout: LinearLayout
    private lateinit var btnOk: MtaxiButton
    private lateinit var editMsg: EditText
    /**
     * Full list parsed from the habitsJson extra; the checkbox order follows it.
     */
    private var habitsList: List<HabitItem> = emptyList()
    /**
     * Current selection, kept free of duplicate ids; its order is the order sent back on OK.
     */
    private val selectedHabits: MutableList<HabitItem> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_habits)

        dispLayout = findViewById(R.id.disp_habits_layout) as LinearLayout
        btnOk = findViewById(R.id.layoutOK)
        editMsg = findViewById(R.id.edit_msg) as EditText

        val btnBack = findViewById(R.id.btn_back) as MtaxiButton
        btnBack.setOnClickListener { finish() }

        btnOk.setOnClickListener {
            val resultArray = JSONArray()
            // Only id and title go back, in selection order, e.g. [{"id":2,"title":"..."}].
            selectedHabits.forEach { habit ->
                val obj = JSONObject()
                obj.put("id", habit.id)
                obj.put("title", habit.title)
                resultArray.put(obj)
            }
            val intent = Intent()
            intent.putExtra("selectedHabits", resultArray.toString())
            intent.putExtra("memberRemark", editMsg.text.toString().trim())
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        initData()
    }

    private fun initData() {
        // With no extras the method stops here, so the remark stays empty and no checkboxes are
        // built.
        val extras = intent.extras ?: return
        val habitsJson = extras.getString("habitsJson", "[]")
        val selectedJson = extras.getString("selectedHabits", "[]")
        val remark = extras.getString("memberRemark", "")

        editMsg.setText(remark)

        habitsList = parseHabitsFromJsonArray(habitsJson!!)
        // Only ids are kept from the pre-selection; the filter below drops ids missing from
        // habitsList and takes titles from it.
        val preSelectedIds = parseHabitsFromJsonArray(selectedJson!!).map { it.id }.toSet()
        selectedHabits.addAll(habitsList.filter { preSelectedIds.contains(it.id) })
        // OK is made visible here only when a pre-selection survived; otherwise it keeps its
        // layout visibility until a box is checked.
        if (selectedHabits.isNotEmpty()) btnOk.visibility = View.VISIBLE
        addHabitCheckboxes(preSelectedIds)
    }

    private fun addHabitCheckboxes(preSelectedIds: Set<Int>) {
        dispLayout.removeAllViews()
        val density = resources.displayMetrics.density
        val flexbox = FlexboxLayout(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setFlexDirection(com.google.android.flexbox.FlexDirection.ROW)
            setFlexWrap(com.google.android.flexbox.FlexWrap.WRAP)
            setJustifyContent(com.google.android.flexbox.JustifyContent.FLEX_START)
        }
        // One LayoutParams instance is shared by every checkbox, giving each the same right and
        // bottom gap.
        val p = FlexboxLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(0, 0, (density * 15).toInt(), (density * 15).toInt()) }

        for (item in habitsList) {
            val chk = LayoutInflater.from(this).inflate(R.layout.msg, null, false) as CheckBox
            chk.background = ContextCompat.getDrawable(this, R.drawable.message_red_background)
            chk.layoutParams = p
            chk.text = item.title
            chk.setTextSize(TypedValue.COMPLEX_UNIT_PX, chk.resources.getDimensionPixelSize(R.dimen.driver_msg_text_size).toFloat())
            chk.setPadding((density * 10).toInt(), (density * 10).toInt(), (density * 10).toInt(), (density * 10).toInt())
            // The checked state is set before the listener is attached, so the initial state
            // neither fires the listener nor touches selectedHabits.
            chk.isChecked = preSelectedIds.contains(item.id)
            chk.setTextColor(
                if (chk.isChecked) chk.resources.getColor(R.color.White)
                else chk.resources.getColor(R.color.mesg_word)
            )
            chk.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    chk.setTextColor(resources.getColor(R.color.White))
                    if (selectedHabits.none { it.id == item.id }) selectedHabits.add(item)
                } else {
                    chk.setTextColor(resources.getColor(R.color.mesg_word))
                    selectedHabits.removeAll { it.id == item.id }
                }
                // Visibility follows the list after every toggle, so unchecking the last box hides
                // OK.
                btnOk.visibility = if (selectedHabits.isNotEmpty()) View.VISIBLE else View.GONE
            }
            flexbox.addView(chk)
        }
        dispLayout.addView(flexbox)
    }

    /**
     * Missing fields become id 0 and an empty title; any parse error yields an empty list, not a
     * partial one.
     */
    private fun parseHabitsFromJsonArray(json: String): List<HabitItem> {
        return try {
            val arr = JSONArray(json)
            (0 until arr.length()).map { i ->
                val obj = arr.getJSONObject(i)
                HabitItem(id = obj.optInt("id"), title = obj.optString("title"))
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
