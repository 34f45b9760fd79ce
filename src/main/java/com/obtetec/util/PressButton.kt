/*
 * Dims the button while it is pressed, as touch feedback. On ACTION_DOWN the current alpha is
 * saved and cut to 30%. It is restored on ACTION_UP or ACTION_CANCEL. The effect can be turned off
 * through the PressButton styleable.
 */
package com.obtetec.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import com.appsflyer.R

class PressButton
@Suppress("unused")
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle)
    : AppCompatButton (context, attrs, defStyleAttr) {
    // The alpha to restore after the press.
    private var restAlpha: Float = 0f
    private var pressAnimation: Boolean = false

    init {
        init(context, attrs, defStyleAttr)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val ta = context.obtainStyledAttributes(attrs, com.obtetec.gettaxi.R.styleable.PressButton, defStyleAttr, 0)
        // Index 0 of the styleable; the effect is on when the attribute is absent.
        pressAnimation = ta.getBoolean(0, true)
        restAlpha = this.alpha
        ta.recycle()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isClickable && isEnabled && pressAnimation) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // ACTION_DOWN Guardo la opacidad del elemento y la cambio por un flotador proporcional a la opacidad guardada.
                    restAlpha = this.alpha
                    // For example, a resting alpha of 1.0 becomes 0.3, and 0.5 becomes 0.15.
                    this.alpha = restAlpha * 0.3F
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    this.alpha = restAlpha
                }
            }
        }
        // Always delegated, so click handling still runs whatever the animation does.
        return super.onTouchEvent(event)
    }
}
