/*
 * Wraps the area endpoints of AreaApi in cold Flows that each emit exactly one Result. Every
 * function runs its request only when collected, treats response code 0 as success and turns any
 * other code into a failure. Create, update and staff-area saves first serialize their request
 * object to a JSON body with kotlinx.serialization. Exceptions thrown by the service call are not
 * caught here, so they reach the collector directly rather than as Result.failure.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.Area
import cn.com.garmerio.psr_boss_assistant.data.SaveStaffAreasRequest
import cn.com.garmerio.psr_boss_assistant.data.toSaveRequest
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.AreaApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object AreaRepo {
    /**
     * Created once, on the first use of AreaRepo, and shared by every call.
     */
    private val mService = RetrofitManager.getService(AreaApi::class.java)

    fun getAreas(): Flow<Result<List<Area>>> = flow {
        val resp = mService.getAreas()
        if (resp.code == 0) {
            val data = resp.data
            // A successful response with null data or null merchant_areas yields an empty list
            // rather than a failure.
            emit(Result.success(data?.merchant_areas ?: emptyList()))
        } else {
            // The server message becomes the exception message and the code is carried as the
            // cause's message, so code 1003 gives a cause reading "1003".
            emit(Result.failure(Exception(resp.msg, Exception(resp.code.toString()))))
        }
    }

    fun createArea(area: Area): Flow<Result<Unit>> = flow {
        // The body holds the area's toSaveRequest form rather than the Area itself.
        val body = Json.encodeToString(area.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val resp = mService.createArea(body)
        if (resp.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(resp.msg, Exception(resp.code.toString()))))
        }
    }

    fun updateArea(area: Area): Flow<Result<Unit>> = flow {
        val body = Json.encodeToString(area.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        // An area without an id is sent as id 0.
        val resp = mService.updateArea(area.id ?: 0, body)
        if (resp.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(resp.msg, Exception(resp.code.toString()))))
        }
    }

    fun deleteArea(areaId: Int): Flow<Result<Unit>> = flow {
        val resp = mService.deleteArea(areaId)
        if (resp.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(resp.msg, Exception(resp.code.toString()))))
        }
    }

    fun getStaffAreas(staffId: Long): Flow<Result<List<Long>>> = flow {
        val resp = mService.getStaffAreas(staffId)
        if (resp.code == 0) {
            val data = resp.data
            // As with getAreas, null data gives an empty list of ids.
            emit(Result.success(data?.area_ids ?: emptyList()))
        } else {
            emit(Result.failure(Exception(resp.msg, Exception(resp.code.toString()))))
        }
    }

    fun saveStaffAreas(staffId: Long, areaIds: List<Long>): Flow<Result<Unit>> = flow {
        // The area ids are wrapped in a SaveStaffAreasRequest before encoding, so the staff's area
        // assignment is sent as a single list.
        val body = Json.encodeToString(SaveStaffAreasRequest(areaIds))
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val resp = mService.saveStaffAreas(staffId, body)
        if (resp.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(resp.msg, Exception(resp.code.toString()))))
        }
    }
}
