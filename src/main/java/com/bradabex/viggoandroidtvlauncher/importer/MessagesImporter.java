/*
 * Reads the messages list through a new MessagesParser each call, either from the fixed file path
 * under the configured base directory or from a caller-supplied string.
 */
package com.bradabex.viggoandroidtvlauncher.importer;

import android.content.Context;

import com.bradabex.viggoandroidtvlauncher.object.MessageObject;
import com.bradabex.viggoandroidtvlauncher.parse.parser.MessagesParser;
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences;

import java.util.List;

public class MessagesImporter
{
    /**
     * Builds the path as base directory plus "xmls/messages.xml", so the base directory value is
     * expected to end with a separator.
     */
    public List<MessageObject> importMessages(Context context) 
    {
    	return new MessagesParser().parseList(Preferences.INSTANCE.getKeyBaseDir(context) + "xmls/messages.xml");
    }
    
    public List<MessageObject> parseMessages(String data) 
    {
    	return new MessagesParser().parseList(data);
    }
}
