/*
 * Keeps one writable SQLite handle from DBHelper and maps rows of four tables to app objects:
 * Purchases by tile_id, VODCharge by movie_id, and PrivateMessage, whose per-language texts live
 * in PrivateMessageContent under the same m_id. Every public method first calls establishDb, so
 * the handle is opened lazily and reopened after cleanup. Reads turn cursor rows into Purchase,
 * VODCharge or MessageObject and parse stored date strings with DateUtils. A SQLiteDiskIOException
 * is sent through ReportUtils.reportToCloud and any other exception is logged. Reads then return
 * null or false, and writes return -1. updatePrivateMessage also posts to DataManager.newMessages.
 */
package com.bradabex.viggoandroidtvlauncher.dao

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteDiskIOException
import android.util.Log
import com.bradabex.viggoandroidtvlauncher.constants.Settings
import com.bradabex.viggoandroidtvlauncher.manager.DataManager
import com.bradabex.viggoandroidtvlauncher.`object`.MessageObject
import com.bradabex.viggoandroidtvlauncher.`object`.Purchase
import com.bradabex.viggoandroidtvlauncher.`object`.PurchaseStatus
import com.bradabex.viggoandroidtvlauncher.`object`.VODCharge
import com.bradabex.viggoandroidtvlauncher.utilities.DateUtils
import com.bradabex.viggoandroidtvlauncher.utilities.ReportUtils
import java.text.SimpleDateFormat
import java.util.Calendar

class DataLayer(private val context: Context) {


    private val TAG = DataLayer::class.java.simpleName

    private val dbHelper: DBHelper = DBHelper(context)
    /**
     * Null until establishDb succeeds and again after cleanup. Every method dereferences it with
     * !!, so when opening failed the resulting NullPointerException falls into that method's
     * generic catch and the method returns its failure value instead of crashing.
     */
    private var db: SQLiteDatabase? = null

    init {
        // Opens the database at construction; a failure here is only logged, and each later call
        // tries again.
        establishDb()
    }

    /**
     * Returns every VODCharge keyed by movie_id. An empty table gives an empty map, and null means
     * the read failed. If two rows share a movie_id, the one read later replaces the earlier one
     * in the map.
     */
    fun getAllVodCharges(): HashMap<String, VODCharge>? {
        establishDb()
        var vods: HashMap<String, VODCharge>? = null
        var cursor: Cursor? = null
        try {
            vods = HashMap()
            cursor = db!!.rawQuery("select * from VODCharge", null)

            while (cursor.moveToNext()) {
                // getColumnIndex gives -1 for a missing column, and the getter then throws; the
                // generic catch turns that into a null result.
                val id = cursor.getInt(cursor.getColumnIndex("s_id"))
                val movie_id = cursor.getString(cursor.getColumnIndex("movie_id"))
                val status = cursor.getInt(cursor.getColumnIndex("status"))
                val expiry = cursor.getString(cursor.getColumnIndex("expiry"))
                val date = DateUtils.getDateFromString(expiry)
                // The status column holds an integer code that PurchaseStatus.fromInt converts
                // back to the enum.
                val vodCharge = VODCharge(id, movie_id, PurchaseStatus.fromInt(status), date)
                vods.put(movie_id, vodCharge)
            }
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
            return null
        } finally {
            closeCursor(cursor)
        }
        return vods
    }

    /**
     * True when at least one VODCharge row has status 1, false when none does. Also false when the
     * query throws, so callers cannot tell "none" from "failed".
     */
    fun isPendingChargesAvailable(): Boolean {
        establishDb()
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from VODCharge WHERE status=1", null)

            // moveToFirst is false on an empty cursor, which is the "no rows" case.
            val hasRow = cursor.moveToFirst()
            return if (hasRow) true else false
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
            return false
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
            return false
        } finally {
            closeCursor(cursor)
        }
    }

    /**
     * Opens only while db is null. If the first open throws, it tries exactly once more straight
     * away; a second failure leaves db null for the caller's !! to trip on.
     */
    private fun establishDb() {
        try {
            if (db == null) {
                db = dbHelper.writableDatabase
            }
        } catch (e: Exception) {
            Log.e(TAG, "FAILED db = this.dbHelper.getWritableDatabase(): $e")
            Log.e(TAG, "Trying to change permission ")
            try {
                Log.e(TAG, "Trying to Open database again after permission change ")
                db = dbHelper.writableDatabase
                Log.e(TAG, "Trying to Open database again after permission change: SUCCESS ")
            } catch (e: Exception) {
                Log.e(TAG, "FAILED db = this.dbHelper.getWritableDatabase() AFTER PERMISSION CHANGE")
            }

        }

    }

    /**
     * Adds a Purchases row and stamps date_purchased with the current time, and returns the new
     * row id or -1. Nothing checks for an existing row with this tile_id, and getPurchase reads
     * only the first match.
     */
    fun insertPurchase(tileId: Int, status: Int, expiry: String): Long {
        establishDb()
        try {
            val myValues = ContentValues()
            myValues.put("tile_id", tileId)
            myValues.put("status", status)
            myValues.put("expiry", expiry)
            //date of purchase
            val calendar = Calendar.getInstance()
            // getPurchase parses date_purchased with DateUtils.getDateFromString, so
            // Settings.DEFAULT_DATE_FORMAT must be a format that parser accepts.
            val simpleDateFormat = SimpleDateFormat(Settings.DEFAULT_DATE_FORMAT, Settings.DEFAULT_LOCALE)
            val datePurchased = calendar.time
            val date = simpleDateFormat.format(datePurchased)
            myValues.put("date_purchased", date)

            // The empty nullColumnHack only matters for an empty ContentValues, which cannot occur
            // here because four columns are always set.
            return db!!.insert("Purchases", "", myValues)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * Sets status and expiry on every row with this tile_id. It returns the number of rows
     * changed, so 0 means no purchase exists yet for the tile, and -1 means an exception.
     */
    fun updatePurchase(tileId: Int, status: Int, expiry: String): Int {
        establishDb()
        try {
            val myValues = ContentValues()
            myValues.put("status", status)
            myValues.put("expiry", expiry)
            val whereClause = "tile_id = $tileId"
            return db!!.update("Purchases", myValues, whereClause, null)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * Changes only status; expiry and date_purchased keep their stored values.
     */
    fun updatePurchaseStatus(tileId: Int, status: Int): Int {
        establishDb()
        try {
            val myValues = ContentValues()
            myValues.put("status", status)
            val whereClause = "tile_id = $tileId"
            return db!!.update("Purchases", myValues, whereClause, null)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * Writes the same two columns as updatePurchase; dur is stored in the expiry column unchanged.
     */
    fun updatePurchaseWithDuration(tileId: Int, status: Int, dur: String): Int {
        establishDb()
        try {
            val myValues = ContentValues()
            myValues.put("status", status)
            myValues.put("expiry", dur)
            val whereClause = "tile_id = $tileId"
            return db!!.update("Purchases", myValues, whereClause, null)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * A null where clause removes every Purchases row.
     */
    fun clearPurchases(): Int {
        establishDb()
        try {
            return db!!.delete("Purchases", null, null)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * Builds a Purchase from the first row for tileId. It returns null both when no row matches
     * and when reading fails.
     */
    fun getPurchase(tileId: Int): Purchase? {
        establishDb()
        var purchase: Purchase? = null
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from Purchases WHERE tile_id=$tileId", null)
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex("s_id"))
                val status = cursor.getInt(cursor.getColumnIndex("status"))
                val expiry = cursor.getString(cursor.getColumnIndex("expiry"))
                val datePurchasedString = cursor.getString(cursor.getColumnIndex("date_purchased"))
                // Slashes and double quotes in the stored expiry become dashes before parsing. A
                // NULL expiry makes replace throw, and the generic catch then returns null.
                val processed = expiry.replace("/", "-")
                val finalExpiry = processed.replace("\"", "-")
                val expiryDateObject = DateUtils.getDateFromString(finalExpiry)
                // date_purchased is parsed as stored, with no character replacement.
                val datePurchased = DateUtils.getDateFromString(datePurchasedString)
                purchase = Purchase(id, tileId, PurchaseStatus.fromInt(status), expiryDateObject, datePurchased)
            }
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
            return null
        } finally {
            closeCursor(cursor)

        }

        return purchase
    }

    /**
     * Adds a VODCharge row. A null expiry is stored as NULL, and nothing checks whether the
     * movie_id is already present.
     */
    fun insertVODMovieToVODChargeTable(movie_id: String, status: Long, expiry: String?): Long {
        establishDb()
        try {
            val myValues = ContentValues()
            myValues.put("movie_id", movie_id)
            myValues.put("status", status)
            myValues.put("expiry", expiry)
            return db!!.insert("VODCharge", "", myValues)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * movie_id is bound as a selection argument. The result is the count of rows changed, so 0
     * means no row for imdbId.
     */
    fun updateVODMovieInVODChargeTable(imdbId: String, statusId: Int, expiry: String?): Int {
        establishDb()
        try {
            val myValues = ContentValues()
            myValues.put("status", statusId)
            myValues.put("expiry", expiry)
            val whereClause = "movie_id = ?"
            return db!!.update("VODCharge", myValues, whereClause, arrayOf(imdbId))
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * Removes every VODCharge row.
     */
    fun clearVODChargeTable(): Int {
        establishDb()
        try {
            return db!!.delete("VODCharge", null, null)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * Returns the first VODCharge for movie_id, or null when there is none or the query fails.
     */
    fun getVODCharge(movie_id: String): VODCharge? {
        establishDb()
        var vodCharge: VODCharge? = null
        var cursor: Cursor? = null
        try {
            cursor = db!!.rawQuery("select * from VODCharge WHERE movie_id=?", arrayOf(movie_id))
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(cursor.getColumnIndex("s_id"))
                val status = cursor.getInt(cursor.getColumnIndex("status"))
                val expiry = cursor.getString(cursor.getColumnIndex("expiry"))
                val date = DateUtils.getDateFromString(expiry)
                vodCharge = VODCharge(id, movie_id, PurchaseStatus.fromInt(status), date)
            }
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
            return null
        } finally {
            closeCursor(cursor)
        }
        return vodCharge
    }

    /**
     * Stores one message with a single content text and the current time from
     * DateUtils.getStringDateNow. The read methods parse that time back with
     * DateUtils.getDateFromString.
     */
    fun insertPrivateMessage(content: String, messageId: Int, type: Int, status: Int, guestReservationId: String): Long {
        establishDb()
        try {
            val myValues = ContentValues()
            myValues.put("m_id", messageId)
            myValues.put("content", content)
            myValues.put("type", type)
            myValues.put("status", status)
            myValues.put("time_stamp", DateUtils.getStringDateNow())
            myValues.put("guest_reservation_id", guestReservationId)
            return db!!.insert("PrivateMessage", "", myValues)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * Writes a parent PrivateMessage row with empty content, then one PrivateMessageContent row
     * per map entry, each linked by messageId, not by the returned row id. The inserts run one by
     * one, so an exception part-way leaves the parent row and the languages written so far, and
     * the parent id is still returned.
     */
    fun insertPrivateMessageI18n(i18nContent: Map<String, String>, messageId: Int, type: Int, status: Int, guestReservationId: String): Long {
        establishDb()
        var id: Long = -1
        try {
            val myValues = ContentValues()

            myValues.put("m_id", messageId)
            myValues.put("type", type)
            myValues.put("content", "")
            myValues.put("status", status)
            myValues.put("time_stamp", DateUtils.getStringDateNow())
            myValues.put("guest_reservation_id", guestReservationId)
            id = db!!.insert("PrivateMessage", "", myValues)

            // Translations are written only when the parent insert returned a real row id; the
            // insert results of the child rows are not checked.
            if (id > 0) {
                for ((key, value) in i18nContent) {
                    val data = ContentValues()
                    data.put("m_id", messageId)
                    data.put("content", value)
                    data.put("lang_code", key)
                    db!!.insert("PrivateMessageContent", "", data)
                }
            }
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return id
    }

    /**
     * An empty guestReservationId returns messages for all reservations; otherwise only the rows
     * for that reservation are returned. Each message costs one extra query for its translations,
     * and messages sharing an m_id get the same translation map.
     */
    fun getAllPrivateMessages(guestReservationId: String): List<MessageObject>? {
        establishDb()
        var messages: ArrayList<MessageObject>? = null
        var cursor: Cursor? = null
        try {
            messages = ArrayList()
            cursor = if (guestReservationId.isEmpty())
                db!!.rawQuery("select * from PrivateMessage", null)
            else
                db!!.rawQuery("select * from PrivateMessage where guest_reservation_id=?", arrayOf(guestReservationId))
            while (cursor.moveToNext()) {
                val sId = cursor.getInt(cursor.getColumnIndex("s_id"))
                val id = cursor.getInt(cursor.getColumnIndex("m_id"))
                val content = cursor.getString(cursor.getColumnIndex("content"))
                val type = cursor.getInt(cursor.getColumnIndex("type"))
                val status = cursor.getInt(cursor.getColumnIndex("status"))
                val timeStampString = cursor.getString(cursor.getColumnIndex("time_stamp"))
                val timeStamp = DateUtils.getDateFromString(timeStampString)


                // m_id is read back as an Int, so it is interpolated directly into the SQL.
                val cursorI18n = db!!.rawQuery("select * from PrivateMessageContent where m_id=$id", null)

                val i18nContent = HashMap<String, String>()
                while (cursorI18n.moveToNext()) {
                    val langCode = cursorI18n.getString(cursorI18n.getColumnIndex("lang_code"))
                    val i18nContentText = cursorI18n.getString(cursorI18n.getColumnIndex("content"))
                    // If one m_id has two rows with the same lang_code, the one read last wins.
                    i18nContent[langCode] = i18nContentText
                }
                // Closed per message because the finally block only closes the outer cursor.
                closeCursor(cursorI18n)

                val messageObject = MessageObject(sId, id, content, type, status, timeStamp)
                messageObject.i18nContent = i18nContent
                messages.add(messageObject)
            }
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
            return null
        } finally {
            closeCursor(cursor)
        }
        return messages

    }

    fun clearPrivateMessages(): Int {
        establishDb()
        try {
            return db!!.delete("PrivateMessage", null, null)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }

        return -1
    }

    /**
     * Same mapping as getAllPrivateMessages, limited to rows whose status equals the NOT_READ
     * ordinal. Because status stores an enum ordinal, reordering MessageObject.Status changes
     * which stored rows match.
     */
    fun getAllNotReadMessages(guestReservationId: String): List<MessageObject>? {
        establishDb()
        var messages: ArrayList<MessageObject>? = null
        var cursor: Cursor? = null
        try {
            messages = ArrayList()
            cursor = if (guestReservationId.isEmpty())
                db!!.rawQuery("select * from PrivateMessage where status='${MessageObject.Status.NOT_READ.ordinal}'", null)
            else
                db!!.rawQuery("select * from PrivateMessage where guest_reservation_id=? And status='${MessageObject.Status.NOT_READ.ordinal}'", arrayOf(guestReservationId))

            while (cursor.moveToNext()) {
                val sId = cursor.getInt(cursor.getColumnIndex("s_id"))
                val id = cursor.getInt(cursor.getColumnIndex("m_id"))
                val content = cursor.getString(cursor.getColumnIndex("content"))
                val type = cursor.getInt(cursor.getColumnIndex("type"))
                val status = cursor.getInt(cursor.getColumnIndex("status"))
                val timeStampString = cursor.getString(cursor.getColumnIndex("time_stamp"))
                val timeStamp = DateUtils.getDateFromString(timeStampString)


                val cursorI18n = db!!.rawQuery("select * from PrivateMessageContent where m_id=$id", null)

                val i18nContent = HashMap<String, String>()
                while (cursorI18n.moveToNext()) {
                    val langCode = cursorI18n.getString(cursorI18n.getColumnIndex("lang_code"))
                    val i18nContentText = cursorI18n.getString(cursorI18n.getColumnIndex("content"))
                    i18nContent[langCode] = i18nContentText
                }
                closeCursor(cursorI18n)

                val messageObject = MessageObject(sId, id, content, type, status, timeStamp)
                messageObject.i18nContent = i18nContent
                messages.add(messageObject)
            }
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
            return null
        } finally {
            closeCursor(cursor)
        }
        return messages

    }


    /**
     * Reads the unread messages and passes each one's id with the READ ordinal to
     * updatePrivateMessage. Each call also posts to DataManager.newMessages. If the read failed
     * and returned null, the !! throws to the caller.
     */
    fun updateMessagesFromNotReadToRead(guestReservationId: String) {
        val list = getAllNotReadMessages(guestReservationId)
        for (i in list!!.indices) {
            val messageObject = list[i]
            updatePrivateMessage(messageObject.id, MessageObject.Status.READ.ordinal)
        }
    }


    /**
     * Sets status on the row whose s_id equals id. Whatever that update returns, it then
     * republishes DataManager.newMessages, adding newMessage when one is given. The return value
     * is the count of updated rows, or -1 on exception.
     */
    fun updatePrivateMessage(id: Int, status: Int, newMessage: MessageObject? = null): Int {
        establishDb()
        var result = -1
        try {
            val myValues = ContentValues()
            myValues.put("status", status)
            val whereClause = "s_id = '$id'"
            result = db!!.update("PrivateMessage", myValues, whereClause, null)
        } catch (eSQLiteDiskIOException: SQLiteDiskIOException) {
            ReportUtils.reportToCloud(context, null, eSQLiteDiskIOException.message, null);
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }
        // toMutableList builds a new list, so the published list is never mutated in place. When
        // no value has been set yet this stays null, and newMessage is dropped.
        var newMessages = DataManager.newMessages.value?.toMutableList()

        newMessage?.let {
            // The passed MessageObject itself is changed to the SENT ordinal before it is added.
            newMessage.status = MessageObject.Status.SENT.ordinal
            newMessages?.add(newMessage)
        }

        // Posted even when newMessage is null, which re-emits the current contents.
        DataManager.newMessages.postValue(newMessages)

        return result
    }

    /**
     * Stores the translation as the content of the PrivateMessage row with this s_id.
     */
    fun updatePrivateMessageByIdWithTranslation(id: Int, translation: String): Int {
        establishDb()
        try {
            val myValues = ContentValues()
            myValues.put("content", translation)
            // Unlike the other writers, a disk I/O error here is only logged, not reported through
            // ReportUtils. The result is the number of rows changed, or -1.
            return db!!.update("PrivateMessage", myValues, "s_id = ?", arrayOf(id.toString()))
        } catch (e: Exception) {
            Log.e(TAG, "Exception:$e")
        }
        return -1
    }

    /**
     * Accepts null or an already closed cursor, so callers can run it from finally blocks without
     * checks.
     */
    private fun closeCursor(cursor: Cursor?) {
        if (cursor != null) {
            if (!cursor.isClosed) {
                cursor.close()
            }
        }
    }

    /**
     * Closes an open handle and clears db, so the next call on this instance reopens the database
     * through establishDb.
     */
    fun cleanup() {
        //close db connections
        if (db != null) {
            if (db!!.isOpen) {
                db!!.close()
                db = null
            }
        }


    }
}
