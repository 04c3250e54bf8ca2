/*
 * Declares a singleton object with no members, so every reference shares one instance.
 */
package com.bradabex.viggoandroidtvlauncher.adapter

object EpgChanged
