/*
 * Parses the blacklist XML under the preference base directory into a DOM document. Each App
 * element becomes an App model holding its Name and PackageName text, and these are gathered into
 * an AppBlacklist. The path is built by plain string concatenation, so the stored base dir must
 * end with a separator.
 */
package com.bradabex.viggoandroidtvlauncher.parse

import android.content.Context
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.model.apps_blacklist.App
import com.bradabex.viggoandroidtvlauncher.model.apps_blacklist.AppBlacklist
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences

import java.io.File
import java.io.FileInputStream

import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException

import org.w3c.dom.Element
import org.w3c.dom.Node

// Reads the app blacklist from xmls/blacklist.xml in the base dir, or returns null if the file is missing
object XMLOperator {
    /**
     * Null is returned only for a missing file; exceptions from opening or parsing it are not
     * caught here and reach the caller.
     */
    fun readAppsBlacklistFromFile(context: Context): AppBlacklist? {
        val fully = File(Preferences.getKeyBaseDir(context) + "xmls/" + "blacklist.xml")
        if (fully.exists()) {
            Log.d("XMLOperator", " " + Preferences.getKeyBaseDir(context) + "xmls/" + "blacklist.xml is exist")
        } else {
            Log.d("XMLOperator", " " + Preferences.getKeyBaseDir(context) + "xmls/" + "blacklist.xml doesn't exist")
            return null
        }
        val anBlacklist = AppBlacklist()
        val fis = FileInputStream(fully)
        val dbf = DocumentBuilderFactory.newInstance()
        // Refuse DOCTYPE declarations where the parser supports it, so no external entities are resolved
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        } catch (e: ParserConfigurationException) {
        }
        val db = dbf.newDocumentBuilder()
        // use closes the input stream once parse returns or throws.
        val doc = fis.use { db.parse(it) }
        // getElementsByTagName searches the whole document, so App elements at any depth are
        // taken, not only direct children of AppsBlacklist.
        val nl = doc.getElementsByTagName("App")
        val el = doc.getElementsByTagName("AppsBlacklist").item(0)
        Log.d("XMLOperator", "  doc.getElementsByTagName(AppsBlacklist) =" + el.nodeValue)
        Log.d("XMLOperator", " nList =" + nl.length)
        for (i in 0 until nl.length) {
            if (nl.item(0).nodeType == Node.ELEMENT_NODE) {
                val elm = nl.item(i) as Element
                Log.d("XMLOperator", " elm.getElementsByTagName(\"Name\").item(0).nodeValue =" + elm.getElementsByTagName("Name").item(0).textContent)
                Log.d("XMLOperator", " elm.getElementsByTagName(\"PackageName\").item(0).nodeValue =" + elm.getElementsByTagName("PackageName").item(0).textContent)
                val app: App = App()
                // Only the first Name and PackageName under each App are read, and textContent
                // keeps surrounding whitespace, so <Name> Foo </Name> gives " Foo ".
                app.name = (elm.getElementsByTagName("Name").item(0).textContent)
                app.packageName = (elm.getElementsByTagName("PackageName").item(0).textContent)
                // Apps are appended in document order, and duplicate entries are kept.
                anBlacklist.app.add(app)
            }
        }
        return anBlacklist
    }
}
