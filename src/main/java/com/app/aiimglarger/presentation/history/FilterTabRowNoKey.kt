/*
 * A one-argument function that ignores its argument and always returns null.
 */
package com.app.aiimglarger.presentation.history

object FilterTabRowNoKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
