package com.bradabex.viggoandroidtvlauncher.utilities

import android.util.Log

class MapStack<K, V> {
    private val map = mutableListOf<Pair<K, V>>()

    fun push(key: K, value: V) {
        map.add(Pair(key, value))
    }

    /**
     * Returns the top pair without removing it; null when empty.
     */
    fun pop(): Pair<K, V>? {
        return if(map.isNotEmpty()) {
            map.last()
        } else {
            null
        }
    }

    fun size(): Int {
        return map.size
    }

    fun putValueToTop(v: V) {
        Log.d("ScreensManager", this.pop().toString())
        val lastItem = this.pop()  // last item; pop does not remove it
        this.removeTop()
        Log.d("ScreensManager", this.pop().toString())
        if (lastItem != null) {
            // A null key drops the top entry without replacing it; an empty stack is left
            // unchanged.
            lastItem.first?.let { this.push(it, v) }  // push a new pair with the removed last item's key and the new value
        }
        Log.d("ScreensManager", this.pop().toString())
    }

    fun removeTop() {
        if (map.size >= 1) {
            map.removeAt(map.size - 1)
        }
    }

    fun getMap() = map
}
