/*
 * A DialogFragment configured entirely through Builder, which writes into the private fields of a
 * single instance. After VsDialog has created the dialog and its layout, setViews reads those
 * fields and fills or hides each view. Buttons are stored by view id, so setViews loops over the
 * three ids and hides any that were never set. The dismiss listener runs from onDismiss, after the
 * base handling.
 */
package com.dradebex.androidsdk.views

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dradebex.androidsdk.R
import com.dradebex.androidsdk.interfaces.VsDialog

/**
 * The SDK's standard dialog: a background, an optional centre icon, a title, a subtitle and up to
 * three buttons (positive, negative, extra). Made with [Builder]; parts not set stay hidden.
 */
class BasicVersusDialog : VsDialog() {

    /**
     * A text and its optional layout, sizes in pixels; gravity as in android.view.Gravity.
     */
    private class Line(
        val text: String, val gravity: Int?, val width: Int?, val topMargin: Int?,
        val bottomMargin: Int? = null, val arcHeight: Int? = null, val arcRadius: Int? = null
    )

    private var title: Line? = null
    private var subTitle: Line? = null
    /**
     * The key is the button's view id. Setting the same button twice keeps only the last text and
     * listener.
     */
    private val buttons = mutableMapOf<Int, Pair<String, View.OnClickListener>>()
    private var background: Drawable? = null
    private var centerIcon: Drawable? = null
    private var dismissListener: (() -> Unit)? = null

    override fun TAG(): String = javaClass.simpleName

    override fun setLayout(): Int = R.layout.inflatable_basic_dialog

    /**
     * Called from onActivityCreated, after onCreateDialog has set the content view, so
     * findViewById can reach the layout's views.
     */
    override fun setViews() {
        // With no background set, the layout's own background stays.
        background?.let { dialog.findViewById<View>(R.id.ll_basic_dialog).background = it }
        val icon = dialog.findViewById<ImageView>(R.id.iv_center_icon)
        icon.setImageDrawable(centerIcon)
        // The icon is GONE rather than empty, so a missing icon takes up no space.
        icon.visibility = if (centerIcon == null) View.GONE else View.VISIBLE
        showLine(dialog.findViewById(R.id.tv_title), title)
        showLine(dialog.findViewById(R.id.tv_subtitle), subTitle)
        // For example, with only setPositiveBtn called, b_negative and b_extra become GONE.
        for (id in listOf(R.id.b_positive, R.id.b_negative, R.id.b_extra)) {
            val button = dialog.findViewById<VsButton>(id)
            val set = buttons[id]
            button.visibility = if (set == null) View.GONE else View.VISIBLE
            set?.let {
                button.text = it.first
                button.setOnClickListener(it.second)
            }
        }
    }

    /**
     * The listener fires after the fragment has handled its own dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    /**
     * Only the values a Line carries override the layout. Null fields keep the layout's values.
     */
    private fun showLine(view: VsTextView, line: Line?) {
        if (line == null) {
            view.visibility = View.GONE
            return
        }
        view.text = line.text
        line.gravity?.let { view.gravity = it }
        // Assumes the view's parent gives it margin layout params.
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        line.width?.let { params.width = it }
        line.topMargin?.let { params.topMargin = it }
        line.bottomMargin?.let { params.bottomMargin = it }
        // Assigning the params back makes the view request a new layout, so the changes take
        // effect.
        view.layoutParams = params
        // The arc is a rounded band behind the text: arcRadius rounds its corners, arcHeight pads it.
        line.arcRadius?.let {
            view.background = GradientDrawable().apply {
                cornerRadius = it.toFloat()
                // An alpha of 96 out of 255 gives black at about 38% opacity.
                setColor(Color.argb(96, 0, 0, 0))
            }
        }
        // The same padding goes on the top and bottom, and the horizontal padding is kept.
        line.arcHeight?.let { view.setPadding(view.paddingLeft, it, view.paddingRight, it) }
    }

    /**
     * Every setter mutates one dialog. build returns that same instance each time, so later setter
     * calls still change it.
     */
    class Builder(private val activity: Activity) {
        private val dialog = BasicVersusDialog()

        fun setTitle(title: String, gravity: Int? = null, width: Int? = null, topMargin: Int? = null,
                     titleBottomMargin: Int? = null) = apply {
            // A title can take a bottom margin but never an arc.
            dialog.title = Line(title, gravity, width, topMargin, titleBottomMargin)
        }

        fun setSubTitle(subTitle: String, gravity: Int? = null, width: Int? = null, topMargin: Int? = null,
                        arcHeight: Int? = null, arcRadius: Int? = null) = apply {
            // A subtitle can take an arc but has no bottom margin.
            dialog.subTitle = Line(subTitle, gravity, width, topMargin, null, arcHeight, arcRadius)
        }

        fun setPositiveBtn(text: String, listener: View.OnClickListener) = apply {
            dialog.buttons[R.id.b_positive] = Pair(text, listener)
        }

        fun setNegativeBtn(text: String, listener: View.OnClickListener) = apply {
            dialog.buttons[R.id.b_negative] = Pair(text, listener)
        }

        fun setExtraBtn(text: String, listener: View.OnClickListener) = apply {
            dialog.buttons[R.id.b_extra] = Pair(text, listener)
        }

        fun setBackgroundDrawable(drawableId: Int) = apply {
            dialog.background = activity.getDrawable(drawableId)
        }

        fun setCenterIcon(drawableId: Int) = apply {
            dialog.centerIcon = activity.getDrawable(drawableId)
        }

        /** Runs once the dialog is closed, by its buttons, by the user or with its activity. */
        fun setOnDismiss(listener: () -> Unit) = apply {
            dialog.dismissListener = listener
        }

        fun build(): BasicVersusDialog = dialog
    }
}
