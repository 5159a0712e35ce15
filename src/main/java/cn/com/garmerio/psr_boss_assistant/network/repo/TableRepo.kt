/*
 * Exposes the table endpoints of TableApi so that each server call becomes a cold Flow that emits
 * exactly one Result. Nothing is sent until the Flow is collected, and each new collection repeats
 * the request. Every method treats a response code of 0 as success. Any other code becomes a
 * failure whose message is the server msg and whose cause holds the numeric code as text. Anything
 * the service call throws is not caught here and reaches the collector.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.MerchantTable
import cn.com.garmerio.psr_boss_assistant.data.SortTableRequest
import cn.com.garmerio.psr_boss_assistant.data.toSaveRequest
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.TableApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object TableRepo {
    private val mService = RetrofitManager.getService(TableApi::class.java)

    /**
     * The server returns every table and the area filter runs locally, so a null data payload and
     * an area with no tables both emit an empty list.
     */
    fun getTablesByArea(areaId: Int): Flow<Result<List<MerchantTable>>> = flow {
        val response = mService.getTables()
        if (response.code == 0) {
            val allTables = response.data?.merchant_tables ?: emptyList()
            val tables = allTables.filter { it.area_id == areaId }
            emit(Result.success(tables))
        } else {
            emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    fun createTable(table: MerchantTable): Flow<Result<Unit>> = flow {
    val request = table.toSaveRequest()
    // The save request is encoded to JSON and sent as the body with an explicit UTF-8 JSON media
    // type.
    val body = Json.encodeToString(request).toRequestBody("application/json;charset=utf-8".toMediaType())
    val response = mService.createTable(body)
        if (response.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    fun updateTable(table: MerchantTable): Flow<Result<Unit>> = flow {
    val request = table.toSaveRequest()
    val body = Json.encodeToString(request).toRequestBody("application/json;charset=utf-8".toMediaType())
    // A table whose id is null is sent with id 0.
    val response = mService.updateTable(table.id ?: 0, body)
        if (response.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    fun deleteTable(tableId: Int): Flow<Result<Unit>> = flow {
        val response = mService.deleteTable(tableId)
        if (response.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }

    fun sortTables(tableIds: List<Int>): Flow<Result<Unit>> = flow {
    // SortTableRequest wraps the id list, and the JSON array keeps the ids in the order given.
    val body = Json.encodeToString(SortTableRequest(tableIds)).toRequestBody("application/json;charset=utf-8".toMediaType())
    val response = mService.sortTables(body)
        if (response.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
        }
    }
}
