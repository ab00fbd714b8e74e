package com.dorrevia.callerid

/**
 * Maps every item to null, whatever the item is.
 */
internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(data: Any?): Nothing? {
        return null
    }
}
