/*
 * Draws page dots over a RecyclerView laid out by a LinearLayoutManager, in either orientation.
 * onDrawOver places the first dot by gravity and margins, with the row spanning (diameter + gap) ×
 * (itemCount − 1) along the scroll axis. It then finds the first visible item and how far it has
 * scrolled out. It draws the background, then every dot in the inactive color, then the active dot
 * shifted by the interpolated scroll fraction. All sizes are pixels converted from dp.
 */
package com.obtetec.util

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.Interpolator
import androidx.annotation.ColorInt
import androidx.annotation.GravityInt
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A PagerIndicatorDecoration for [RecyclerView].
 *
 * PagerIndicatorDecoration draws a small indicator over the [RecyclerView] (by default at the
 * bottom) for indicating the current position along with the total number of items.
 *
 * To use simply add the ItemDecoration to your RecyclerView.
 * ```kotlin
 * recyclerView.addItemDecoration(RecyclerViewCircleIndicatorDecoration())
 * ```
 */
open class RecyclerViewCircleIndicatorDecoration : RecyclerView.ItemDecoration() {

    // region attrs
    /**
     * Shape drawable to use as the background for the indicators.
     */
    open var background: Drawable? = GradientDrawable().apply {
        // A rounded rectangle that is stretched around the dot row in drawBackground.
        shape = GradientDrawable.RECTANGLE
        cornerRadius = 5.dp
    }

    /**
     * Color for the active indicator.
     */
    @ColorInt
    open var colorActive: Int = Color.WHITE

    /**
     * Color for all of the inactive indicators.
     */
    @ColorInt
    open var colorInactive: Int = Color.GRAY

    /**
     * Extra space between the outer dots and the background edges.
     */
    open var paddingVertical = 5.dp
    open var paddingHorizontal = 5.dp

    /**
     * Vertical margins of the indicators for both top and bottom.
     */
    open var marginVertical = 32.dp
    /**
     * Used only for LEFT and RIGHT gravity.
     */
    open var marginHorizontal = 32.dp

    /**
     * Diameter of the size of the indicators.
     */
    open var diameter = 10.dp
    /**
     * Empty space between neighbouring dots; one step between dot centers is diameter + gap.
     */
    open var gap = 10.dp

    /**
     * @see [android.view.Gravity]
     */
    @GravityInt
    open var gravity: Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
    //endregion

    open val interpolator: Interpolator? = AccelerateDecelerateInterpolator()
    /**
     * One Paint is shared by every circle; its color is reset before each draw.
     */
    open val paint: Paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    val radius: Float
        get() = diameter / 2f

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Any other layout manager draws nothing.
        val manager = parent.layoutManager as? LinearLayoutManager ?: return

        val itemCount: Int = parent.adapter!!.itemCount

        // center horizontally, calculate width and subtract half from center
        val totalLengthX = if (manager.orientation == RecyclerView.HORIZONTAL) (diameter + gap) * (itemCount - 1).coerceAtLeast(0) else 0f
        val totalLengthY = if (manager.orientation == RecyclerView.VERTICAL) (diameter + gap) * (itemCount - 1).coerceAtLeast(0) else 0f
        // This is the distance from the first to the last dot center, not a padding.
        val paddingX: Float = totalLengthX
        val paddingY: Float = totalLengthY

        val indicatorPosX: Float = when {
            gravity and Gravity.LEFT == Gravity.LEFT -> marginHorizontal + radius
            // Places the last center at parent.width − margin − radius.
            gravity and Gravity.RIGHT == Gravity.RIGHT -> parent.width - marginHorizontal - paddingX - radius
            else -> (parent.width - paddingX) / 2f
        }

        val indicatorPosY: Float = when {
            gravity and Gravity.TOP == Gravity.TOP -> marginVertical + radius
            gravity and Gravity.BOTTOM == Gravity.BOTTOM -> parent.height - marginVertical - paddingY - radius
            else -> (parent.height - paddingY) / 2f
        }




        // find active page (which should be highlighted)
        val activePosition: Int = manager.findFirstVisibleItemPosition()
        // Nothing is drawn while no item is visible.
        if (activePosition == RecyclerView.NO_POSITION) { return }

        // find offset of active page (if the user is scrolling)
        manager.findViewByPosition(activePosition)?.let { activeChild ->
            var activeChildDx = 0f
            var activeChildDy = 0f
            var childWidth = 0
            var childHeight = 0

            if(manager.orientation == RecyclerView.HORIZONTAL) {
                // A left edge of −250 on a 1000-pixel child gives dx 0.25, the share of the page
                // scrolled away.
                activeChildDx = -1f * activeChild.left
                childWidth = activeChild.width
            }else{
                activeChildDy = -1f * activeChild.top
                childHeight = activeChild.height
            }
            val dx = if (manager.orientation == RecyclerView.HORIZONTAL) activeChildDx / childWidth else activeChildDy / childHeight

            // Without an interpolator, the dot moves linearly with the scroll.
            val offset = interpolator?.getInterpolation(dx) ?: dx

            // The order matters: later calls paint over earlier ones, so the highlight ends up on
            // top.
            drawBackground(c, indicatorPosX, indicatorPosY, itemCount, manager.orientation)
            drawInactiveIndicators(c, indicatorPosX, indicatorPosY, itemCount, manager.orientation)
            drawHighlight(c, indicatorPosX, indicatorPosY, activePosition, offset, manager.orientation)
        }
    }

    fun drawBackground(c: Canvas, x: Float, y: Float, itemCount: Int, orientation: Int) {
        val background = background ?: return

        val totalWidth = if (orientation == RecyclerView.HORIZONTAL) (diameter + gap) * (itemCount - 1).coerceAtLeast(0) else 0f
        val totalHeight = if (orientation == RecyclerView.VERTICAL) (diameter + gap) * (itemCount - 1).coerceAtLeast(0) else 0f
        // With x 480, span 120, radius 15 and padding 15, the horizontal bounds run from 450 to
        // 630.
        background.setBounds(
            (x - radius - paddingHorizontal).toInt(),
            (y - radius - paddingVertical).toInt(),
            (x + totalWidth + radius + paddingHorizontal).toInt(),
            (y + totalHeight + radius + paddingVertical).toInt(),
        )
        background.draw(c)
    }

    fun drawInactiveIndicators(canvas: Canvas, indicatorX: Float, indicatorY: Float, itemCount: Int, orientation: Int) {
        for (i in 0 until itemCount) {
            when(orientation) {
                RecyclerView.HORIZONTAL -> {
                    // Dot i sits i steps from the first center along the scroll axis.
                    val dX = indicatorX + (diameter + gap) * i
                    canvas.drawCircle(dX, indicatorY, radius, this.paint.apply { color = colorInactive })
                }
                RecyclerView.VERTICAL -> {
                    val dY = indicatorY + (diameter + gap) * i
                    canvas.drawCircle(indicatorX, dY, radius, this.paint.apply { color = colorInactive })
                }
            }
        }
    }

    fun drawHighlight(canvas: Canvas, indicatorX: Float, indicatorY: Float, activePosition: Int, dOffset: Float, orientation: Int) {
        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                // The center is first + (activePosition + offset) × step. Position 1 with offset
                // 0.25 and a step of 60 gives x + 75.
                val dX = indicatorX + (diameter + gap) * activePosition + (diameter + gap) * dOffset
                canvas.drawCircle(dX, indicatorY, diameter/2f, this.paint.apply { color = colorActive })
            }
            RecyclerView.VERTICAL -> {
                val dY = indicatorY + (diameter + gap) * activePosition + (diameter + gap) * dOffset
                canvas.drawCircle(indicatorX, dY, diameter/2f, this.paint.apply { color = colorActive })
            }
        }
    }

    // converts dp to pixels using the system display density
    val Number.dp: Float
        get() = this.toFloat() * Resources.getSystem().displayMetrics.density
}
