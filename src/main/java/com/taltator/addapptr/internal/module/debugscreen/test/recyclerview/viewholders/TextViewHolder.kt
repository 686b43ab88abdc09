/*
 * Holds the text view and frame layout of a named-placement row, looked up once when the holder is
 * created.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltator.addapptr.R

internal class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val textView = itemView.findViewById<TextView>(R.id.text_view)
    val frameLayout = itemView.findViewById<FrameLayout>(R.id.frame_layout)
}
