package snr.keikopos.models

import kotlinx.serialization.Serializable

// One page of a list: the total count, the page asked for and its rows.
@Serializable
data class PagedResultModel<T>(
    val total: Int,
    val pageSize: Int,
    val page: Int,
    val totalPages: Int,
    val data: List<T>,
)
