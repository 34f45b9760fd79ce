/*
 * Shows a dialog with a transparent window background whose title, message and button row are
 * redrawn from three delegated properties, so callers can set them before or after the view
 * exists. onViewCreated starts one coroutine per property through launch, and each one collects
 * that property's flow and rewrites the matching views. A click goes through onButtonClick, which
 * calls the button's listener with its index and then dismisses the dialog. Subclasses can
 * override onButtonClick to change what a click does.
 *
 * Builds configured MyDialog instances. The Pair overload wraps each label and listener into a
 * MyDialogButton and forwards to the button overload. That overload copies title, message,
 * cancelability and buttons in order.
 */
package com.obtetec.util

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.obtetec.gettaxi.R
import com.obtetec.gettaxi.databinding.DialogBinding
import java.io.Serializable
import kotlin.reflect.jvm.isAccessible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class MyDialog : DialogFragment() {

    data class MyDialogButton(
        val text: String,
        @ColorInt val color: Int,
        @ColorInt val backgroundColor: Int,
        val listener: OnClickListener? = null,
    ) : Serializable {
        /**
         * Takes the text color from blue_rental and hands off to the three-argument constructor
         * for the background color.
         */
        constructor(text: String, listener: OnClickListener?) : this(
            text, getColor(R.color.blue_rental), listener
        )

        /**
         * Fills backgroundColor from layout_stroke, and that value only paints the divider drawn
         * before this button, never the button itself.
         */
        constructor(
            text: String,
            color: Int,
            listener: OnClickListener?,
        ) : this(
            text, color, getColor(R.color.layout_stroke), listener
        )
    }

    interface OnClickListener {
        /**
         * position is the button's zero-based index in buttons, and dividers are not counted.
         */
        fun onClick(dialog: MyDialog, position: Int)

        companion object {
            /**
             * Builds a listener from a lambda, as in MyDialog.OnClickListener { dialog, _ -> }.
             */
            operator fun invoke(block: (MyDialog, Int) -> Unit): OnClickListener =
                object : OnClickListener {
                    override fun onClick(dialog: MyDialog, position: Int) = block(dialog, position)
                }
        }
    }

    val binding: DialogBinding by binding()

    var title: String? by StateFlowDelegate<String?>("")
    var msg: String? by StateFlowDelegate<String?>("")
    var buttons: List<MyDialogButton> by StateFlowDelegate<List<MyDialogButton>>(emptyList())
    /**
     * Read only while a button list is being laid out, so it shapes the row the next time buttons
     * emits.
     */
    var isVertical: Boolean = false
        private set
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the window's default background so only the inflated layout paints behind the
        // content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        launch {
            val property = this@MyDialog::title
            // isAccessible is set before stateFlow is read so that the delegate behind the
            // property reference can be reached.
            property.isAccessible = true
            property.stateFlow.collect {
                binding.title.text = it
                // A null or blank title hides the view, so it takes no space.
                binding.title.isVisible = !it.isNullOrBlank()
            }
        }
        launch {
            val property = this@MyDialog::msg
            property.isAccessible = true
            property.stateFlow.collect {
                binding.msg.text = it
                binding.msg.isVisible = !it.isNullOrBlank()
            }
        }
        launch {
            combine(
                this@MyDialog::title,
                this@MyDialog::msg
            ) { t, m -> !t.isNullOrBlank() || !m.isNullOrBlank() }
                .collect {
                    // Emitted values are ignored
                }
        }
        launch {
            val property = this@MyDialog::buttons
            property.isAccessible = true
            property.stateFlow.collect { list ->
                binding.dialogButtons.isVisible = list.isNotEmpty()
                // Every emission rebuilds the row from scratch, and removing the old children
                // stops buttons from piling up.
                binding.dialogButtons.removeAllViews()
                binding.dialogButtons.orientation =
                    if (list.size <= 2 && !isVertical) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
                list.forEachIndexed { i, b ->
                    if (i != 0) {
                        val divider = View(binding.dialogButtons.context)
                        divider.layoutParams =
                            if (binding.dialogButtons.orientation == LinearLayout.HORIZONTAL)
                                // Makes a 1-pixel line that runs full height in a horizontal row
                                // and full width in a vertical one.
                                LinearLayout.LayoutParams(1, -1)
                            else LinearLayout.LayoutParams(-1, 1)
                        divider.setBackgroundColor(b.backgroundColor)
                        binding.dialogButtons.addView(divider)
                    }
                    val btn = Button(binding.dialogButtons.context)
                    btn.layoutParams =
                        if (binding.dialogButtons.orientation == LinearLayout.HORIZONTAL)
                            // A width of 0 with weight 1 splits a horizontal row evenly, so two
                            // buttons get half each.
                            LinearLayout.LayoutParams(0, -2).apply {
                                weight = 1f
                            }
                        else LinearLayout.LayoutParams(-1, -2)
                    btn.setTextColor(b.color)
                    btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
                    btn.text = b.text
                    btn.setOnClickListener {
                        onButtonClick(it, i, b)
                        btn.isShown
                    }
                    binding.dialogButtons.addView(btn)
                }
            }
        }
    }

    open fun onButtonClick(view: View, position: Int, button: MyDialogButton) {
        // The listener runs before dismiss, while the dialog is still showing.
        button.listener?.onClick(this, position)
        try {
            // Any exception thrown by dismiss is caught and dropped.
            dismiss()
        } catch (_: Exception) {
        }
    }

    /**
     * Runs block only while the fragment is at least RESUMED. It cancels block on pause and starts
     * it again on each resume, so every collector restarts then.
     */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job {
        return lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED, block)
        }
    }
}

fun createDialog(
    title: String?,
    msg: String?,
    cancelable: Boolean,
    vararg buttons: Pair<String, MyDialog.OnClickListener?>
): MyDialog = createDialog(
    title = title,
    msg = msg,
    cancelable = cancelable,
    buttons = *Array(buttons.size) { i -> MyDialog.MyDialogButton(buttons[i].first, buttons[i].second)
    })

fun createDialog(
    title: String?,
    msg: String?,
    cancelable: Boolean,
    vararg buttons: MyDialog.MyDialogButton
): MyDialog = MyDialog().also {
    it.title = title
    it.msg = msg
    it.isCancelable = cancelable
    it.buttons = buttons.toList()
}
