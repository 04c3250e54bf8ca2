package com.bradabex.viggoandroidtvlauncher.lean_client.services

import android.content.Context
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.Executable
import com.bradabex.viggoandroidtvlauncher.lean_client.Interface.ExecutableWithContext
import com.bradabex.viggoandroidtvlauncher.lean_client.Object.Command
import com.bradabex.viggoandroidtvlauncher.lean_client.Utilities.Utils
import com.bradabex.viggoandroidtvlauncher.lean_client.XmlParser.MacroParser
import com.bradabex.viggoandroidtvlauncher.utilities.NetUtils

/**
 * One sync with the backend: fetches the pending command macro (lcget), runs its commands in order
 * and answers each one's result (lcset). A failed command is retried up to the macro's MaxRetries,
 * Interval ms apart, and the rest of the macro still runs.
 */
class LeanClient(private val context: Context) {

    fun syncWithServer() {
        val request = Utils.buildRequestCMDString(context) ?: return
        val rawXml = Utils.fetchRemoteXml(NetUtils.backendUrl(request), context) ?: return
        val macro = MacroParser().parseList(rawXml) ?: return
        Log.d(TAG, "macro ${macro.logId}: ${macro.commands?.size} commands")
        for (command in macro.commands.orEmpty()) {
            var result = StringBuffer()
            var completed = false
            for (attempt in 0..maxOf(macro.maxRetries, 0)) {
                if (attempt > 0) Thread.sleep(macro.interval)
                result = StringBuffer()
                completed = execute(command, result)
                if (completed) break
            }
            Log.d(TAG, "command ${command.numId} ${command.commandType} completed=$completed $result")
            Utils.fetchRemoteXml(NetUtils.backendUrl(Utils.generateAnswer(context, macro.logId.toString(), completed,
                    Utils.checkRawStringHTML("${command.numId}: $result"))), context)
        }
    }

    private fun execute(command: Command, result: StringBuffer): Boolean {
        return try {
            when (command) {
                is ExecutableWithContext -> command.execute(context, result)
                is Executable -> command.execute(result)
                else -> false
            }
        } catch (e: Exception) {
            command.handleException(result, e)
            false
        }
    }

    companion object {
        private const val TAG = "LeanClient"
    }
}
