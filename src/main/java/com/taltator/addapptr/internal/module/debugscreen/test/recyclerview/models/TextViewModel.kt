/*
 * Debug-screen row pairing a label with a placement's debug info, shown with the named-placement
 * layout and tagged with its matching view type.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models

import com.taltator.addapptr.R
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.TypeOfItems

internal class TextViewModel(val text: String, val placement: PlacementDebugInfo) : ItemModel {
    override val layoutId: Int = R.layout.aatkit_item_placement_with_name
    override val viewType: TypeOfItems = TypeOfItems.TYPE_PLACEMENT_WITH_NAME
}
