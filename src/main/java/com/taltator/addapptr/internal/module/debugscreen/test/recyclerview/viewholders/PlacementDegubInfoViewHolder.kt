/*
 * Holds the views of a placement-history row: four text views and one image view, looked up once
 * when the holder is created so binding code can set them without repeating findViewById.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taltator.addapptr.R

internal class PlacementDegubInfoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val networkName = itemView.findViewById<TextView>(R.id.placement_name_text)
    val networkKey = itemView.findViewById<TextView>(R.id.network_key_text)
    val networkTime = itemView.findViewById<TextView>(R.id.network_time_text)
    val networkAdditionalInfo = itemView.findViewById<TextView>(R.id.network_creative_text)
    val banner = itemView.findViewById<ImageView>(R.id.bitmap)
}
