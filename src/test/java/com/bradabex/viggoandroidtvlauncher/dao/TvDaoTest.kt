/*
 * Tests of the channel, EPG and radio-station queries in TvDatabase's DAO. JUnit makes a new
 * instance for each test, so each test gets a fresh in-memory Room database, which @After closes.
 * Main-thread queries are allowed because the suspend calls run inside runBlocking on the test
 * thread. The helpers build entities that differ only in the ids and times given.
 */
package com.bradabex.viggoandroidtvlauncher.dao

import androidx.room.Room
import com.bradabex.viggoandroidtvlauncher.dao.fmentity.RadioStationEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.ChannelEntity
import com.bradabex.viggoandroidtvlauncher.dao.tventity.EpgEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The channel and EPG rules the TV screens rest on, run on the DAO's own SQL. */
@RunWith(RobolectricTestRunner::class)
class TvDaoTest {
    /**
     * In-memory and built per instance, so no row carries over from one test to the next.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), TvDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.getTvDao()

    @After
    fun close() = db.close()

    private fun channel(id: Long, channelId: String, tile: Int, current: Boolean = false) =
        ChannelEntity(0, 0, id, channelId, tile, channelId, "Channel $channelId", "bradabex", "News", "", "http://127.0.0.1/$channelId.m3u8", current)

    private fun epg(id: Int, channelId: String, start: Long) =
        EpgEntity(0, 0, id, channelId, 1, "", "", "", "", start, start + 1800_000, "Show $id", "he_IL")

    private fun station(stationId: String, tile: Int) =
        RadioStationEntity(0, 0, 0, stationId, tile, "Radio $stationId", "2", "", "", "")

    @Test
    fun newChannelListReplacesTheTilesOwnAndTheSelectionMovesToOneChannel() = runBlocking {
        dao.insertChannels(listOf(channel(2, "b", 1), channel(1, "a", 1)))
        dao.insertChannels(listOf(channel(3, "c", 2)))
        // The third insert for tile 1 replaces "a" and "b" and leaves tile 2's "c" alone. The
        // expected order d, e differs from the insertion order e, d.
        dao.insertChannels(listOf(channel(5, "e", 1), channel(4, "d", 1, current = true)))
        assertEquals(listOf("d", "e"), dao.getChannels(1).map { it.channelId })
        assertEquals(listOf("c"), dao.getChannels(2).map { it.channelId })

        // Making "e" current also clears the flag on "d", so tile 1 has one selected channel.
        dao.updateCurrentChannel(channel(5, "e", 1, current = true), 1)
        assertEquals("e", dao.getSelected(1)?.channelId)
        assertFalse(dao.getChannels(1).first { it.channelId == "d" }.isCurrent)
    }

    @Test
    fun newProgrammesReplaceOnlyTheirChannelsGuide() = runBlocking {
        dao.insertEPG(listOf(epg(1, "a", 1000), epg(2, "a", 2000), epg(3, "b", 1000)))
        // Only channel "a"'s programmes 1 and 2 are replaced by programme 4; channel "b"'s
        // programme 3 stays.
        dao.updateEPGList(listOf(epg(4, "a", 5000)))
        assertEquals(listOf(4), dao.getEpg("a").map { it.id })
        assertEquals(listOf(3), dao.getEpg("b").map { it.id })
    }

    @Test
    fun thePageBeforeAStationHoldsTheStationsListedAboveIt() = runBlocking {
        listOf("one", "two", "three").forEach { dao.insertRadioStation(station(it, 905)) }
        val third = dao.getStations(905).last()
        // Stations before the third are returned nearest first, "two" then "one", up to the limit
        // of 10.
        assertEquals(listOf("two", "one"), dao.getRadioDataBefore(905, 10, third.id).map { it.stationId })
    }
}
