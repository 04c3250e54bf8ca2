/*
 * Top-level constants for forecast loading; JvmName fixes the facade class name seen from Java.
 */
@file:JvmName("MainViewModelKt")

package com.bradabex.viggoandroidtvlauncher.view_model

const val XMLS_FORECAST_JSON_PATH = "xmls/forecast.json"

const val FORECAST_X_DATETIME_STRUCTURE = "yyyy-MM-dd hh:mm:ss"

private const val ONE_DAY_IN_MILLIS = 86_400_000
