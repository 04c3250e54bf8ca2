/*
 * Lists every regular file under a directory recursively, builds a filtered list of installed apps
 * as label and package-name pairs from PackageManager, and extracts file-name extensions.
 */
package com.bradabex.viggoandroidtvlauncher.utilities

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.util.Log

import com.bradabex.viggoandroidtvlauncher.R
import com.bradabex.viggoandroidtvlauncher.`object`.AppModel

import java.io.File

object FileSystemUtilites {
    val TAG: String = "FileSystemUtilites"
    fun listAllFiles(directoryToList: File): ArrayList<File> {
        val list:ArrayList<File> = ArrayList<File>()
        val files: Array<out File>? = directoryToList?.listFiles()
        try {
        // A null listing (not a directory, or unreadable) yields an empty list; directories are
        // walked depth-first and only non-directories are kept.
        if ( files != null) {
            for (file in files) {
                if (file.isDirectory) list.addAll(listAllFiles(file))
                else list.add(file)
            }
        } else {
            Log.d(TAG, "FILES = null")
        }}catch (e:Exception) {
            e.printStackTrace()}
        return list
    }

    fun getInstalledApps(context: Context): List<AppModel> {
        val res: MutableList<AppModel> = ArrayList<AppModel>()
        val packs: List<PackageInfo> = context.packageManager.getInstalledPackages(0)
        for (i in packs.indices) {
            var p: PackageInfo = packs.get(i)
            Log.d(TAG, "getInstalledApps, allapps $i p = ${p.packageName}")
            // System packages are skipped unless the name contains this substring,
            // case-insensitively; the blacklist resource and then the second substring test filter
            // further.
            if (isSystemPackage(p)) if (!p.packageName.contains(
                    "youtube",
                    true
                )
            )
                continue
            val blacklist:Array<String> = context.resources.getStringArray(R.array.blacklist)
            if(blacklist.contains(p.packageName) ) continue
            // Of names containing this substring, only this exact package survives.
            if (p.packageName.contains("netflix") && p.packageName != "com.netflix.ninja")
                continue
            Log.d(TAG, "getInstalledApps, nosystemapps $i p = ${p.packageName}")
            val newInfo = AppModel(
                p.applicationInfo.loadLabel(context.packageManager).toString(),
                p.packageName
            )
            res.add(newInfo)
        }
        return res
    }

    private fun isSystemPackage(pkgInfo: PackageInfo): Boolean {
        // Names containing this substring count as non-system whatever FLAG_SYSTEM says.
        return (if (pkgInfo.applicationInfo.packageName.contains("netflix"))
            false
        else
            ((pkgInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM)) != 0)
    }

    fun getFileExtention(fileName:String?):String{
        // Returns the text after the last dot: "clip.v1.mp4" gives "mp4"; null, no dot, a dot only
        // at index 0 like ".nomedia", or a trailing dot give "".
        val pos:Int? = fileName?.lastIndexOf('.')
        val s = if ( fileName != null && pos != null && pos > 0 ) {
            fileName.substring(pos + 1)
        } else {""}
        return s
    }
}
