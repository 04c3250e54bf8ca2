/*
 * Marker interface with no members, so unrelated row types can share one list type.
 */
package com.bradabex.viggoandroidtvlauncher.model.e_commerce

interface ListItem
