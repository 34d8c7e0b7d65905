/*
 * Checks, under Robolectric, that CacheRepository keeps only the transaction history stored last,
 * ordered by createdAt with the newest first, and drops it once setLoggedIn(false) is called.
 */
package com.briveto.qrpay.data

import com.briveto.qrpay.data.local.CacheRepository
import com.briveto.qrpay.data.network.models.service.responses.HistoryEntry
import com.google.gson.Gson
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Realm.init has to run before getDefaultInstance; lazy defers both to the first use inside a
     * test.
     */
    private val cache by lazy {
        Realm.init(context)
        CacheRepository(context, Gson(), Realm.getDefaultInstance())
    }

    @Test
    fun historyIsStoredNewestFirstAndForgottenOnLogOut() {
        cache.storeTransactionsHistory(listOf(HistoryEntry(token = "a", createdAt = "2026-01-01 10:00:00")))
        cache.storeTransactionsHistory(listOf(
            HistoryEntry(token = "b", createdAt = "2026-02-01 10:00:00"),
            HistoryEntry(token = "c", createdAt = "2026-03-01 10:00:00")
        ))
        // Entry a is absent, so the second store is expected to replace the first rather than add
        // to it; c, created a month after b, comes first.
        assertEquals(listOf("c", "b"), cache.getStoredTransactionsHistory().map { it.token })

        cache.setLoggedIn(false)
        assertTrue(cache.getStoredTransactionsHistory().isEmpty())
    }
}
