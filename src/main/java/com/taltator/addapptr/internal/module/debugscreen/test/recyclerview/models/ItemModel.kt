/*
 * Common contract for debug-screen list rows: each gives its layout resource and view type, and is
 * Serializable.
 */
package com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models

import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.TypeOfItems

import java.io.Serializable

internal interface ItemModel:Serializable {
    val layoutId: Int
    val viewType: TypeOfItems
}
