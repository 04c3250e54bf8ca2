/*
 * Loads weather data by reading the whole googleweather.xml file under the configured base
 * directory into a string and handing it to WeatherParser; parseWeather skips the file and parses
 * a caller-supplied string.
 */
package com.bradabex.viggoandroidtvlauncher.importer;

import android.content.Context;
import android.util.Log;

import com.bradabex.viggoandroidtvlauncher.object.WeatherObject;
import com.bradabex.viggoandroidtvlauncher.parse.parser.WeatherParser;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class WeatherImporter
{
	private static String TAG = WeatherImporter.class.getSimpleName();

    /**
     * On a missing file or any read error the exception is only logged and data stays null, so the
     * parser is still called, with null; only a null base directory returns null before parsing.
     */
    public WeatherObject importWeather(Context context) 
    {
    	WeatherParser parser = new WeatherParser();

    	DataInputStream in = null;
    	String data = null;
        try 
        {
			String workingDir = Preferences.INSTANCE.getKeyBaseDir(context);
			if (workingDir == null)
				return null;
	
			Log.d(TAG, "workingDir = " + workingDir);
	        File file = new File(workingDir + "xmls/googleweather.xml");
	        // The buffer is sized from file.length(), cast to int, and readFully fills exactly
	        // that many bytes; the String is then decoded with the platform default charset.
	        byte[] temp = new byte[(int) file.length()];
			in = new DataInputStream(new FileInputStream(file));
			in.readFully(temp);
			data = new String(temp);
        }
        catch (FileNotFoundException e) 
		{  
        	Log.e(TAG, "getConfig() > 'xmls/googleweather.xml' > File not found.");
        } 
        catch (Exception e) 
		{ 
        	Log.e(TAG, "getConfig() > Exception occurred :", e);
        } 
        finally
        {
        	// This also runs after the early return and after a failed open, when in is still
        	// null; the surrounding catch keeps that close failure from escaping.
        	try { in.close(); } catch(Exception ex) {}
        }
        
        return parser.parse(data);
    }
    
    public WeatherObject parseWeather(String data) 
    {
        return new WeatherParser().parse(data);
    }
}
