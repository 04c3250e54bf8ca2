/*
 * Holds one charge's title, info text and integer price as a ListItem.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce

class Charge(val title: String, val info: String, val price: Int): ListItem
