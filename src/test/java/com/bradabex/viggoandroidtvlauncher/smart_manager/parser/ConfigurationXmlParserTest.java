/*
 * Feeds ConfigurationXmlParser one XML string holding the configuration's own fields and two
 * ConfigItem elements, and checks the parsed values. The version stays a string, ReportInterval
 * becomes an int and latitude a double. Items keep document order, and their type text maps to
 * ConfigurationItemType, so "apk" gives APK and "XML" gives XML.
 */
package com.bradabex.viggoandroidtvlauncher.smart_manager.parser;

import static org.junit.Assert.assertEquals;

import com.bradabex.viggoandroidtvlauncher.smart_manager.object.Configuration;
import com.bradabex.viggoandroidtvlauncher.smart_manager.object.ConfigurationItem;
import com.bradabex.viggoandroidtvlauncher.smart_manager.object.ConfigurationItemType;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationXmlParserTest {

    @Test
    public void readsTheConfigurationAndItsItems() throws Exception {
        // The second item has only a type and a name, so the parser has to accept items without
        // file extension, URL and size.
        String xml = "<Configuration><Name>Hotel</Name><Version>7</Version><ReportInterval>30</ReportInterval>"
                + "<latitude>32.1</latitude><longitude>34.8</longitude>"
                + "<ConfigItem><ConfigItemType>XML</ConfigItemType><ConfigItemName>screens</ConfigItemName>"
                + "<ConfigItemFileExtension>.json</ConfigItemFileExtension>"
                + "<ConfigItemFileURL>http://localhost/screens.json</ConfigItemFileURL>"
                + "<ConfigItemFileSize>120</ConfigItemFileSize></ConfigItem>"
                + "<ConfigItem><ConfigItemType>apk</ConfigItemType><ConfigItemName>tv</ConfigItemName></ConfigItem>"
                + "</Configuration>";

        Configuration config = new ConfigurationXmlParser().parse(xml);

        assertEquals("Hotel", config.getName());
        assertEquals("7", config.getVersion());
        assertEquals(30, config.getReportInterval());
        // Delta 0 demands exactly the double that parsing "32.1" yields.
        assertEquals(32.1, config.getLatitude(), 0);
        assertEquals(2, config.getConfigItems().size());
        ConfigurationItem screens = config.getConfigItems().get(0);
        assertEquals(ConfigurationItemType.XML, screens.getType());
        assertEquals("screens", screens.getName());
        assertEquals("http://localhost/screens.json", screens.getUrl());
        // Lower-case "apk" must still resolve to the APK constant.
        assertEquals(ConfigurationItemType.APK, config.getConfigItems().get(1).getType());
    }
}
