/*
 * Builds a centered toast from a custom layout with an optional title above a message. Every
 * makeText overload ends in the CharSequence version, which inflates the layout, keeps its two
 * TextViews on the toast, sizes the message and attaches the view. The showTips overloads build
 * one shared toast from the application context on the first call and reuse it afterwards,
 * changing only its title visibility and texts. setText works only once a view has been attached,
 * as makeText does.
 */
package com.norbelia.total.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.norbelia.total.R as ResourceIds

class TipsToast(var context: Context) : Toast(context) {

    /**
     * Set only by makeText; they stay null on a toast built with the constructor, and showTips
     * dereferences them with !!.
     */
    var tips_title: TextView? = null
    var tips_msg: TextView? = null

    /**
     * Finds tips_msg again inside the attached view instead of using the tips_msg field.
     */
    override fun setText(s: CharSequence) {
        if (view == null) {
            throw RuntimeException("This Toast was not created with Toast.makeText()")
        }
        val textTv = view!!.findViewById<TextView>(ResourceIds.id.tips_msg)
        textTv.text = s
    }

    companion object {

        const val Net_Error = 0
        const val Severce_Error = 1
        // Shared toast instance reused by showTips
        var mToast: TipsToast? = null

        /**
         * Make a toast with a title and a message.
         * @param context The context to use.
         * @param title   The title text to show.  Can be formatted text.
         * @param message The message text to show.  Can be formatted text.
         * @param duration How long to display the message. Either LENGTH_SHORT or LENGTH_LONG
         * @return The constructed toast.
         */
        fun makeText(con: Context, title: CharSequence?, message: CharSequence?, duration: Int): TipsToast {
            val result = TipsToast(con)

            val inflate = con.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val v = inflate.inflate(ResourceIds.layout.toast_tips_layout, null)
            result.tips_title = v.findViewById(ResourceIds.id.tips_title)
            result.tips_msg = v.findViewById(ResourceIds.id.tips_msg)
            result.tips_title!!.text = title
            result.tips_msg!!.text = message
            // No title gives 15sp, a title gives 14sp; for example makeText(con, text, duration)
            // passes a null title and gets 15f.
            result.tips_msg!!.textSize = if (title == null || TextUtils.isEmpty(title.toString())) 15f else 14f

            result.view = v
            result.setGravity(Gravity.CENTER, 0, 0)
            result.duration = duration

            return result
        }

        fun showTips(ctx: Context?, msg: Int) {
            // A title id of 0 is the marker for no title and hides the title view.
            showTips(ctx, 0, msg)
        }

        fun showTips(ctx: Context?, title: Int, msg: Int) {
            if (ctx == null) return
            // Built only on the first call; its text size stays fixed from that call's title, and
            // later calls change only the texts below.
            if (mToast == null) mToast = makeText(ctx.applicationContext, title, msg, Toast.LENGTH_SHORT)
            mToast!!.show()
            // Hidden when the id is 0; otherwise the text is loaded from the resource id.
            mToast!!.tips_title!!.visibility = if (title == 0) View.GONE else View.VISIBLE
            if (title != 0) mToast!!.tips_title!!.setText(title)
            mToast!!.tips_msg!!.setText(msg)
        }

        fun showTips(ctx: Context?, message: String?) {
            showTips(ctx, null, message)
        }

        fun showTips(ctx: Context?, title: String?, message: String?) {
            if (ctx == null) return
            if (mToast == null) mToast = makeText(ctx.applicationContext, title, message, Toast.LENGTH_SHORT)
            mToast!!.show()
            // isEmpty is true for both null and "", so either hides the title.
            mToast!!.tips_title!!.visibility = if (TextUtils.isEmpty(title)) View.GONE else View.VISIBLE
            mToast!!.tips_title!!.text = title
            mToast!!.tips_msg!!.text = message
        }

        fun makeText(con: Context, text: CharSequence?, duration: Int): TipsToast {
            return makeText(con, null, text, duration)
        }

        fun makeText(con: Context, title: Int, message: Int, duration: Int): TipsToast {
            // Title id 0 maps to "", which the main makeText sizes like a null title.
            return makeText(con, if (title == 0) "" else con.resources.getText(title), con.resources.getText(message), duration)
        }

        fun makeText(con: Context, message: Int, duration: Int): TipsToast {
            return makeText(con, 0, message, duration)
        }
    }


}
