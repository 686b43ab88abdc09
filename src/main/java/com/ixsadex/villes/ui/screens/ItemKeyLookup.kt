/*
 * Turns an item-to-key function into a lookup by index into the given list.
 */
package com.ixsadex.villes.ui.screens

class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
