/*
 * Keeps subscription renewal requests in memory, grouped by email, and mirrors them to a JSON file
 * in baseDir. The constructor loads that file once, and each submit, approve or reject then
 * rewrites the whole file from the in-memory map. A request leaves the pending status at most
 * once, becoming approved or rejected. Every public method is synchronized on the instance, so the
 * lookup, check and replace steps in approve and reject cannot interleave.
 */
package snr.keikopos.server

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Service untuk mengelola renewal/perpanjangan paket langganan.
 * Permohonan renewal dari user, admin approve/reject.
 */
class RenewalService(private val baseDir: java.io.File) {
    /**
     * ignoreUnknownKeys lets the service still load a file whose records carry fields that
     * RenewalRequest does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = true }
    private val renewalFile = java.io.File(baseDir, "renewal_requests.json")
    
    // email -> list of renewal requests
    private val requests = ConcurrentHashMap<String, MutableList<RenewalRequest>>()

    /**
     * Loading runs before any method can be called, so the first save includes the requests read
     * from disk.
     */
    init {
        loadFromDisk()
    }

    /**
     * User submit renewal request
     */
    @Synchronized
    fun submitRequest(
        email: String,
        tier: String,
        durasi: Int,
        total: Double,
        catatan: String = "",
        bukti: String = "",
        tierFrom: String = ""
    ): RenewalRequest {
        val req = RenewalRequest(
            email = email,
            tier = tier,
            durasi = durasi,
            total = total,
            catatan = catatan,
            bukti = bukti,
            tierFrom = tierFrom
        )
        // Requests are not deduplicated, so a user who submits twice gets two entries in their
        // list.
        requests.getOrPut(email) { mutableListOf() }.add(req)
        saveToDisk()
        return req
    }

    /**
     * Get request by ID
     */
    @Synchronized
    fun getRequest(id: String): RenewalRequest? {
        // This is a linear scan over every user's list, and it returns the first request whose id
        // matches.
        return requests.values.flatten().find { it.id == id }
    }

    /**
     * Get all requests for a user
     */
    @Synchronized
    fun getRequestsByEmail(email: String): List<RenewalRequest> {
        // Returning a copy means later submissions do not change a list the caller already holds.
        return requests[email]?.toList() ?: emptyList()
    }

    /**
     * Get all requests, newest first, optionally filtered by status
     */
    @Synchronized
    fun getAllRequests(status: String? = null): List<RenewalRequest> {
        val all = requests.values.flatten().sortedByDescending { it.createdAt }
        // A status of null or "all" returns everything, while a status that no request has returns
        // an empty list.
        return if (status != null && status != "all") {
            all.filter { it.status == status }
        } else all
    }

    /**
     * Admin approve request
     */
    @Synchronized
    fun approveRequest(id: String): Boolean {
        val req = getRequest(id) ?: return false
        // Only pending requests can change, so approving an already approved request returns false
        // and leaves it unchanged.
        if (req.status != "pending") return false
        val updated = req.copy(status = "approved", processedAt = System.currentTimeMillis())
        updateRequest(id, updated)
        return true
    }

    /**
     * Admin reject request
     */
    @Synchronized
    fun rejectRequest(id: String): Boolean {
        val req = getRequest(id) ?: return false
        if (req.status != "pending") return false
        val updated = req.copy(status = "rejected", processedAt = System.currentTimeMillis())
        updateRequest(id, updated)
        return true
    }

    /**
     * This has no lock of its own and relies on the synchronized approve and reject methods that
     * call it.
     */
    private fun updateRequest(id: String, updated: RenewalRequest) {
        for (list in requests.values) {
            val idx = list.indexOfFirst { it.id == id }
            if (idx >= 0) {
                // Replacing the element in place keeps the request's position in its user's list.
                list[idx] = updated
                saveToDisk()
                return
            }
        }
    }

    /**
     * Get statistics
     */
    @Synchronized
    fun getStats(): Map<String, Int> {
        val all = requests.values.flatten()
        return mapOf(
            "pending" to all.count { it.status == "pending" },
            "approved" to all.count { it.status == "approved" },
            "rejected" to all.count { it.status == "rejected" }
        )
    }

    /**
     * A failed write is only printed, so memory keeps the change while the file holds the previous
     * content.
     */
    private fun saveToDisk() {
        try {
            val all = requests.values.flatten()
            renewalFile.writeText(json.encodeToString(ListSerializer(RenewalRequest.serializer()), all))
        } catch (e: Exception) {
            println("[RenewalService] Failed to save: ${e.message}")
        }
    }

    private fun loadFromDisk() {
        try {
            if (!renewalFile.exists()) return
            val text = renewalFile.readText().trim()
            // An empty file or an empty array is skipped without a log line, and it is not treated
            // as corrupt.
            if (text.isBlank() || text == "[]") return
            val list = json.decodeFromString(ListSerializer(RenewalRequest.serializer()), text)
            list.forEach { req ->
                requests.getOrPut(req.email) { mutableListOf() }.add(req)
            }
            println("[RenewalService] Loaded ${list.size} renewal requests from disk")
        } catch (e: Exception) {
            println("[RenewalService] Failed to load: ${e.message}")
            // Keep the unreadable file aside, so that the next save does not overwrite the earlier requests
            renewalFile.renameTo(java.io.File(baseDir, "renewal_requests_corrupt_${System.currentTimeMillis()}.json"))
        }
    }
}
