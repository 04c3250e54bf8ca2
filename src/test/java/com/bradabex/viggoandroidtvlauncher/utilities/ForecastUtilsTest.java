/*
 * Checks ForecastUtils on two points: turning an icon URL into a drawable resource (or null for an
 * unknown code), and picking the forecast entries that belong to one day. icon() builds every URL
 * from a bare code, so only the code changes between cases.
 */
package com.bradabex.viggoandroidtvlauncher.utilities;

import com.bradabex.viggoandroidtvlauncher.R;
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.Forecast;
import com.bradabex.viggoandroidtvlauncher.model.weather_five_days.ForecastX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Which icon a forecast day shows and which entries belong to a day. */
@RunWith(RobolectricTestRunner.class)
public class ForecastUtilsTest {
    /**
     * Only the code before .png varies, and the mapping is keyed by that code: "99x" has no
     * drawable and gives null.
     */
    private static String icon(String code) {
        return "https://media-storage.example/weather/" + code + ".png";
    }

    @Test
    public void iconCodeMapsToDrawableAndUnknownGivesNull() {
        assertEquals(Integer.valueOf(R.drawable.ic_night_rain), ForecastUtils.INSTANCE.getWeatherImage(icon("10n")));
        assertNull(ForecastUtils.INSTANCE.getWeatherImage(icon("99x")));
    }

    @Test
    public void precipitationWinsOverTheMostFrequentIcon() {
        // Rain at night appears once but decides, shown with the day icon.
        assertEquals(Integer.valueOf(R.drawable.ic_day_rain), ForecastUtils.INSTANCE.getWeatherImageWithPriority(
                Arrays.asList(icon("01d"), icon("01d"), icon("10n"))));
        // Without precipitation the most frequent icon from index 1 on replaces the first.
        assertEquals(Integer.valueOf(R.drawable.ic_day_few_clouds), ForecastUtils.INSTANCE.getWeatherImageWithPriority(
                Arrays.asList(icon("01d"), icon("02d"), icon("02d"))));
    }

    @Test
    public void entriesOfTheSameWeekdayAreSelected() {
        // mon1 and mon2 fall on the same weekday seven days apart and tue falls on the next day.
        // The query time is noon while the entries are at 09:00 and 03:00. Selection therefore
        // matches the weekday and ignores both the week and the hour.
        ForecastX mon1 = new ForecastX("Clear", "2026-12-14 09:00:00", icon("01d"), 20, 68);
        ForecastX tue = new ForecastX("Clear", "2026-12-15 09:00:00", icon("01d"), 21, 70);
        ForecastX mon2 = new ForecastX("Clear", "2026-12-21 03:00:00", icon("01d"), 19, 66);
        Forecast forecast = new Forecast("Eilat", "Sunny", Arrays.asList(mon1, tue, mon2), 29, 84, icon("01d"), 21, 70, null);
        Calendar monday = Calendar.getInstance();
        monday.set(2026, Calendar.DECEMBER, 14, 12, 0, 0);
        List<ForecastX> day = ForecastUtils.INSTANCE.getWederbyDate(monday.getTime(), forecast);
        // The result keeps the entries' order from the forecast list, and tue is dropped.
        assertEquals(Arrays.asList(mon1, mon2), day);
    }
}
