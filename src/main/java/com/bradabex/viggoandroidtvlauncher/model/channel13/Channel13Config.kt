/*
 * Typed list of Channel13ConfigItem entries. Each override only delegates to ArrayList, so size,
 * search and removal behave as in a plain list, with matches decided by the item's data-class
 * equality over all three fields.
 */
package com.bradabex.viggoandroidtvlauncher.model.channel13

class Channel13Config :  ArrayList<Channel13ConfigItem>() {

    override val size: Int
        get() = super.size

    override fun contains(element: Channel13ConfigItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: Channel13ConfigItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: Channel13ConfigItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: Channel13ConfigItem): Boolean {
        return super.remove(element)
    }


    override fun removeAt(index: Int): Channel13ConfigItem {
        return super.removeAt(index)
    }


}
