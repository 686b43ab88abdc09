package com.ixsadex.villes.ui.screens

/**
 * Stateless singleton, so one shared instance serves every list.
 */
object NullContentType : (Any?) -> Any? {
    // Default content type: every item maps to null.
    override fun invoke(item: Any?): Any? = null
}
