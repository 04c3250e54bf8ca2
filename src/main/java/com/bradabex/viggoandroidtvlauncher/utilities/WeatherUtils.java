/*
 * Maps a weather condition phrase to a drawable resource for its icon. Matching ignores case but
 * must otherwise be exact. Several phrases share one icon, and any unrecognised phrase gives 0.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import com.bradabex.viggoandroidtvlauncher.R;

public class WeatherUtils {

  /**
   * The phrases that getWeatherIcon recognises; any other text falls through to 0.
   */
  private static final String CONDITION_PARTLY_SUNNY = "Partly Sunny";
  private static final String CONDITION_MOSTLY_SUNNY = "Mostly Sunny";
  private static final String CONDITION_SUNNY = "Sunny";
  private static final String CONDITION_CLEAR = "Clear";
  private static final String CONDITION_PARTLY_CLOUDY = "Partly Cloudy";
  private static final String CONDITION_MOSTLY_CLOUDY = "Mostly Cloudy";
  private static final String CONDITION_OVERCAST = "Overcast";
  private static final String CONDITION_CLOUDY = "Cloudy";
  private static final String CONDITION_SHOWERS = "Showers";
  private static final String CONDITION_SCATTERED_SHOWERS = "Scattered Showers";
  private static final String CONDITION_CHANCE_OF_RAIN = "Chance of Rain";
  private static final String CONDITION_RAIN = "Rain";
  private static final String CONDITION_LIGHT_RAIN = "Light Rain";
  private static final String CONDITION_MIST = "Mist";
  private static final String CONDITION_CHANCE_OF_STORM = "Chance of Storm";
  private static final String CONDITION_RAIN_AND_SNOW = "Rain and Snow";
  private static final String CONDITION_SNOW_SHOWERS = "Snow Showers";
  private static final String CONDITION_STORM = "Storm";
  private static final String CONDITION_HAIL = "Hail";
  private static final String CONDITION_SCATTERED_THUNDERSTORMS = "Scattered Thunderstorms";
  private static final String CONDITION_CHANCE_OF_THUNDERSTORM = "Chance of Thunderstorm";
  private static final String CONDITION_THUNDERSTORM = "Thunderstorm";
  private static final String CONDITION_LIGHT_SNOW = "Light Snow";
  private static final String CONDITION_FREEZING_DRIZZLE = "Freezing Drizzle";
  private static final String CONDITION_SLEET = "Sleet";
  private static final String CONDITION_SNOW = "Snow";
  private static final String CONDITION_ICY = "Icy";
  private static final String CONDITION_FLURRIES = "Flurries";
  private static final String CONDITION_CHANCE_OF_SNOW = "Chance of Snow";
  private static final String CONDITION_FOG = "Fog";
  private static final String CONDITION_SMOKE = "Smoke";
  private static final String CONDITION_DUST = "Dust";
  private static final String CONDITION_HAZE = "Haze";

  /**
   * Tests the groups in a fixed order and returns the first match, for example "CLEAR" returns
   * bradabex_weather_sunny. Leading or trailing spaces prevent a match, because equalsIgnoreCase
   * compares the whole string. A null condition throws a NullPointerException on the first
   * comparison.
   */
  public static int getWeatherIcon(String condition) {

    if (condition.equalsIgnoreCase(CONDITION_SUNNY) || condition.equalsIgnoreCase(CONDITION_CLEAR)) {
      return R.drawable.bradabex_weather_sunny;
    } else if (condition.equalsIgnoreCase(CONDITION_MOSTLY_SUNNY) || condition.equalsIgnoreCase(CONDITION_PARTLY_CLOUDY)) {
      return R.drawable.bradabex_weather_sun_clouds;
    } else if (condition.equalsIgnoreCase(CONDITION_PARTLY_SUNNY) || condition.equalsIgnoreCase(CONDITION_MOSTLY_CLOUDY)) {
      return R.drawable.bradabex_weather_clouds_sun;
    } else if (condition.equalsIgnoreCase(CONDITION_OVERCAST) || condition.equalsIgnoreCase(CONDITION_CLOUDY)) {
      return R.drawable.bradabex_weather_clouds;
    } else if (condition.equalsIgnoreCase(CONDITION_SHOWERS) || condition.equalsIgnoreCase(CONDITION_SCATTERED_SHOWERS) || condition.equalsIgnoreCase(CONDITION_CHANCE_OF_RAIN)) {
      return R.drawable.bradabex_weather_sun_clouds_rain;
    } else if (condition.equalsIgnoreCase(CONDITION_RAIN) || condition.equalsIgnoreCase(CONDITION_LIGHT_RAIN) || condition.equalsIgnoreCase(CONDITION_MIST)) {
      return R.drawable.bradabex_weather_light_rain;
    } else if (condition.equalsIgnoreCase(CONDITION_CHANCE_OF_STORM)) {
      return R.drawable.bradabex_weather_sun_showers;
    } else if (condition.equalsIgnoreCase(CONDITION_RAIN_AND_SNOW) || condition.equalsIgnoreCase(CONDITION_SNOW_SHOWERS) || condition.equalsIgnoreCase(CONDITION_STORM) || condition.equalsIgnoreCase(CONDITION_HAIL)) {
      return R.drawable.bradabex_weather_storm;
    } else if (condition.equalsIgnoreCase(CONDITION_SCATTERED_THUNDERSTORMS) || condition.equalsIgnoreCase(CONDITION_CHANCE_OF_THUNDERSTORM)) {
      return R.drawable.bradabex_weather_sun_thunderstorms;
    } else if (condition.equalsIgnoreCase(CONDITION_THUNDERSTORM)) {
      return R.drawable.bradabex_weather_thunderstorms;
    } else if (condition.equalsIgnoreCase(CONDITION_LIGHT_SNOW) || condition.equalsIgnoreCase(CONDITION_CHANCE_OF_SNOW)) {
      return R.drawable.bradabex_weather_sun_snow;
    } else if (condition.equalsIgnoreCase(CONDITION_FREEZING_DRIZZLE) || condition.equalsIgnoreCase(CONDITION_SLEET) || condition.equalsIgnoreCase(CONDITION_SNOW) || condition.equalsIgnoreCase(CONDITION_ICY) || condition.equalsIgnoreCase(CONDITION_FLURRIES)) {
      return R.drawable.bradabex_weather_snow;
    } else if (condition.equalsIgnoreCase(CONDITION_FOG) || condition.equalsIgnoreCase(CONDITION_SMOKE) || condition.equalsIgnoreCase(CONDITION_DUST) || condition.equalsIgnoreCase(CONDITION_HAZE)) {
      return R.drawable.bradabex_weather_fog;
    } else {
      // 0 is never a valid resource id, so callers must check for it before using the result as a
      // drawable.
      return 0;
    }
  }
}
