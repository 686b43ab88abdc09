/*
 * RecyclerView adapter for a mixed ItemModel list with two row kinds: placement-name rows and
 * creative-history rows. Each item's viewType selects both the layout and the view holder. Name
 * rows forward clicks to superAppCallback with the bound position. History rows show a snapshot
 * bitmap, the network name and key, a formatted time and extra info. setItemList replaces the list
 * and, by default, compares old and new items position by position to send granular change
 * notifications.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.ItemModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.PlacementDebugInfoViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders.PlacementDegubInfoViewHolder
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.viewholders.TextViewHolder
import java.util.Date

internal class AATKitDebugShakeAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Filled lazily by getItemViewType with the first layoutId seen for each view type.
     */
    private val viewTypeToLayoutId = mutableMapOf<Int, Int>()
    var items: MutableList<ItemModel> = mutableListOf()

    /**
     * Defaults to a no-op, so taps before a callback is assigned do nothing.
     */
    var superAppCallback: ((Int) -> Unit) = { }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val itemView: View
        // first throws NoSuchElementException if no TypeOfItems entry has this integer.
        return when (TypeOfItems.entries.first { it.toInt == viewType }) {
            TypeOfItems.TYPE_PLACEMENT_WITH_NAME -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.aatkit_item_placement_with_name, parent, false)
                TextViewHolder(itemView)
            }

            TypeOfItems.TYPE_PLACEMENT_DEBUG_INFO -> {
                itemView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.aatkit_item_placement_creative_history, parent, false)
                PlacementDegubInfoViewHolder(itemView)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TextViewHolder -> {
                val item = items[position]
                if (item is TextViewModel) {
                    holder.textView.text = item.text
                    // The listener captures the position from this bind, so the callback gets that
                    // index until the row is bound again.
                    holder.frameLayout.setOnClickListener {
                        superAppCallback(position)
                    }
                }
            }
            is PlacementDegubInfoViewHolder -> {
                val item = items[position]
                if (item is PlacementDebugInfoViewModel) {
                    item.placementHistoryInfo.let { info ->
                        holder.banner.setImageBitmap(info.snapshotBitmap)
                        holder.networkName.text = info.networkName
                        holder.networkKey.text = info.networkKey
                        // The value is read as epoch milliseconds and printed with Date's default
                        // format in the device time zone.
                        holder.networkTime.text = Date(info.networkTime).toString()
                        holder.networkAdditionalInfo.text = info.additionalInfo
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the first item of each view type records its layoutId. Later items with the same
        // type keep the earlier mapping.
        if(!viewTypeToLayoutId.containsKey(items[position].viewType.toInt)){
            viewTypeToLayoutId[items[position].viewType.toInt] = items[position].layoutId
        }
        return items[position].viewType.toInt
    }

    fun setItemList(items: List<ItemModel>, autoNotify: Boolean = true) {
        // Copies the old list before it is replaced, so the comparison below sees the previous
        // contents.
        val oldList = this.items.toMutableList()
        this.items = items.toMutableList()

        if (autoNotify) {
            // If either list is empty, a full refresh is used instead of per-item diffs.
            if(oldList.isEmpty() || items.isEmpty()){
                notifyDataSetChanged()
                return
            }
            // Notify changed positions, then any trailing removals or insertions
            oldList.forEachIndexed { i, model ->
                if(i < items.size){
                    if(model != items[i])
                        notifyItemChanged(i)
                }else if(i >= this.items.size){
                    // At the first index past the new end, continuing the example at i = 3, the
                    // range (3, 2) is reported as removed. The return stops the loop there.
                    notifyItemRangeRemoved(i, oldList.size - this.items.size)
                    return
                }
            }
            // Example: old size 2, new size 4. Both old indices are compared, then the range (2,
            // 2) is reported as inserted.
            if (items.size > oldList.size) {
                notifyItemRangeInserted(oldList.size, items.size - oldList.size)
            }
        }
    }
}
