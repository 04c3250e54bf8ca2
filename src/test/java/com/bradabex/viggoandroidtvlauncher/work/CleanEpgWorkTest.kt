/*
 * Writes a placeholder epg.json under a temporary external base directory and points the
 * preferences at that directory. It then runs the work named "EPG Worker" and expects success and
 * the file to be gone.
 */
package com.bradabex.viggoandroidtvlauncher.work

import androidx.work.ListenableWorker
import com.bradabex.viggoandroidtvlauncher.activity.runWork
import com.bradabex.viggoandroidtvlauncher.preferences.Preferences
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The daily EPG clean the application schedules drops the stored guide. */
@RunWith(RobolectricTestRunner::class)
class CleanEpgWorkTest {
    @get:Rule
    val ext = TemporaryFolder()

    @Test
    fun theDailyCleanDeletesTheStoredGuide() {
        // mkdirs creates the xmls folders first, because writeText does not create missing parent
        // folders.
        val epg = File(ext.root, "int_bradabex/xmls/epg.json").apply { parentFile!!.mkdirs(); writeText("{}") }
        Preferences.setKeyExtBaseDir(RuntimeEnvironment.getApplication(), ext.root.path)
        assertEquals(ListenableWorker.Result.success(), runWork("EPG Worker"))
        assertFalse(epg.exists())
    }
}
