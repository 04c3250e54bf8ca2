/*
 * Stores weather values as strings and builds display text from them, dropping empty values but
 * always keeping the separators.
 */
package com.bradabex.viggoandroidtvlauncher.`object`

class WeatherObject {
    var cityName = ""
    var condition = ""
    var lowC = ""
    var lowF = ""
    var highC = ""
    var highF = ""
    var iconUrl = ""
    val formattedCTemperature: String
        get() {
            var temp = ""
            // An empty value adds nothing, so with lowC and highC both empty the result is " - "
            // followed by the bar.
            temp += if (lowC.isEmpty()) "" else "$lowC" + "C"
            temp += " - "
            temp += if (highC.isEmpty()) "" else "$highC" + "C"
            // The bar separates the Celsius range from the Fahrenheit one, e.g. lowC "5" and highC
            // "12" give "5C - 12C  |  ".
            temp += "  |  "
            return temp
        }
    val formattedFTemperature: String
        get() {
            var temp = ""
            temp += if (lowF.isEmpty()) "" else "$lowF" + "F"
            temp += " - "
            temp += if (highF.isEmpty()) "" else "$highF" + "F"
            return temp
        }
    val formattedCityName: String
        get() = if (cityName.isEmpty()) "" else cityName.replace('+', ' ')
}
