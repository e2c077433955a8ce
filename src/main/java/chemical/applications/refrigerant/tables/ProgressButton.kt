package chemical.applications.refrigerant.tables

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent

import androidx.appcompat.widget.AppCompatButton

/**
 * A button that fires its listener only after being held. A fill grows from the centre while
 * pressed and clears on release.
 */
class ProgressButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {

    private val progressPaint = Paint()
    private var progress = 0f
    private var isPressing = false
    private var hasCompleted = false
    /**
     * Progress advances 10 per 10 ms tick, so a full fill takes 40 ticks, about 400 ms of holding.
     */
    private val maxProgress = 400L // Maximum progress duration in milliseconds
    private val updateInterval = 10L // Interval in milliseconds for progress update
    private var onProgressCompleteListener: (() -> Unit)? = null

    init {
        // Retrieve color attributes from the theme
        val typedValue = TypedValue()
        if (context.theme.resolveAttribute(R.attr.D, typedValue, true)) {
            progressPaint.color = typedValue.data // Set the progress color to theme's 'D' attribute
        }
        progressPaint.style = Paint.Style.FILL
        isClickable = true
        isFocusable = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Draw the progress animation inside the button (filled with rounded corners)
        drawProgress(canvas)

        // The second call draws the label again over the fill, so the text stays visible.
        super.onDraw(canvas)
    }

    private fun drawProgress(canvas: Canvas) {
        val width = width.toFloat()
        val height = height.toFloat()
        val radius = height / 2 // Rounded corners based on the button height

        // Example: width 300 and progress 200 give a 150 wide bar from 75 to 225. A radius of half
        // the height rounds the ends.
        val progressWidth = (progress * width / maxProgress)
        val left = (width / 2) - progressWidth / 2
        val top = 0f
        val right = (width / 2) + progressWidth / 2
        val bottom = height

        canvas.drawRoundRect(left, top, right, bottom, radius, radius, progressPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                isPressing = true
                hasCompleted = false // Reset completion flag

                // Start the progress animation
                startProgress()
                return true
            }
            // These events are consumed without super, so normal click handling does not run here;
            // the action comes from the completion listener.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                isPressing = false

                // Reset the progress animation
                resetProgress()
                return true
            }
        }

        return super.onTouchEvent(event)
    }

    private fun startProgress() {
        progress = 0f

        postDelayed(object : Runnable {
            override fun run() {
                if (isPressing && !hasCompleted) { // Only update progress when the button is pressed and not completed
                    progress += updateInterval

                    // Check if the progress has reached the maximum
                    if (progress >= maxProgress) {
                        progress = maxProgress.toFloat()
                        hasCompleted = true

                        // Trigger the completion logic
                        onProgressCompleteListener?.invoke()
                    }

                    invalidate()

                    // Reposts until release or completion; the tick after completion stops the
                    // loop.
                    postDelayed(this, updateInterval)
                }
            }
        }, updateInterval)
    }

    private fun resetProgress() {
        progress = 0f
        invalidate()
    }

    fun setOnProgressCompleteListener(listener: () -> Unit) {
        onProgressCompleteListener = listener
    }
}
