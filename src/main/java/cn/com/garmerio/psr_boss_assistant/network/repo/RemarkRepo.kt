/*
 * Wraps the order and food remark calls of RemarkApi in cold Flows. Each flow makes one request
 * when it is collected and emits a single Result. Every method takes the same path: build a JSON
 * body if the call needs one, call the shared service, then turn code 0 into success and any other
 * code into a failure. Nothing is sent until a flow is collected, and collecting the same flow
 * again sends the request again. Exceptions thrown by the service call itself are not caught here,
 * so they reach the collector.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.Remark
import cn.com.garmerio.psr_boss_assistant.data.SaveRemarkRequest
import cn.com.garmerio.psr_boss_assistant.data.SortRemarkRequest
import cn.com.garmerio.psr_boss_assistant.data.toSaveRequest
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.RemarkApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/** 订单/菜品备注仓库 */
object RemarkRepo {
    /**
     * Created once, when RemarkRepo is first accessed, and shared by every method, so all remark
     * requests go through the same RemarkApi instance.
     */
    private val mService = RetrofitManager.getService(RemarkApi::class.java)

    /** 获取订单备注列表 */
    fun getOrderRemarks(): Flow<Result<List<Remark>>> = flow {
        val res = mService.getOrderRemarks()
        if (res.code == 0) {
            // A null data field becomes an empty list, so a success never carries null. Callers
            // cannot tell a missing payload from a merchant with no remarks.
            emit(Result.success(res.data?.merchant_order_descriptions ?: emptyList()))
        } else {
            // The server's msg becomes the exception message, and the numeric code is kept as text
            // in the cause. For example, a response with code 401 gives a failure whose
            // cause?.message is "401".
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 获取菜品备注列表 */
    fun getFoodRemarks(): Flow<Result<List<Remark>>> = flow {
        val res = mService.getFoodRemarks()
        if (res.code == 0) {
            emit(Result.success(res.data?.merchant_food_descriptions ?: emptyList()))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 创建订单备注 */
    fun createOrderRemark(remark: Remark): Flow<Result<Unit>> = flow {
        // The Remark is converted with toSaveRequest and encoded with the SaveRemarkRequest
        // serializer. Create and save therefore send the same body shape.
        val body = Json.encodeToString(SaveRemarkRequest.serializer(), remark.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val res = mService.createOrderRemark(body)
        if (res.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 创建菜品备注 */
    fun createFoodRemark(remark: Remark): Flow<Result<Unit>> = flow {
        val body = Json.encodeToString(SaveRemarkRequest.serializer(), remark.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val res = mService.createFoodRemark(body)
        if (res.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 保存订单备注 */
    fun saveOrderRemark(remark: Remark): Flow<Result<Unit>> = flow {
        val body = Json.encodeToString(SaveRemarkRequest.serializer(), remark.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        // Unlike create, save passes remark.id to the service apart from the body, so the remark's
        // id must already be set before this call.
        val res = mService.saveOrderRemark(remark.id, body)
        if (res.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 保存菜品备注 */
    fun saveFoodRemark(remark: Remark): Flow<Result<Unit>> = flow {
        val body = Json.encodeToString(SaveRemarkRequest.serializer(), remark.toSaveRequest())
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val res = mService.saveFoodRemark(remark.id, body)
        if (res.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 删除订单备注 */
    fun deleteOrderRemark(id: Int): Flow<Result<Unit>> = flow {
        // Delete sends only the id and no body. The success path emits Unit and carries no data
        // back.
        val res = mService.deleteOrderRemark(id)
        if (res.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 删除菜品备注 */
    fun deleteFoodRemark(id: Int): Flow<Result<Unit>> = flow {
        val res = mService.deleteFoodRemark(id)
        if (res.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 订单备注排序 */
    fun sortOrderRemarks(ids: List<Int>): Flow<Result<Unit>> = flow {
        // The ids are wrapped in SortRemarkRequest and encoded in the order given, so the list
        // order is exactly what reaches the server. An empty list is still sent.
        val body = Json.encodeToString(SortRemarkRequest.serializer(), SortRemarkRequest(ids))
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val res = mService.sortOrderRemarks(body)
        if (res.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }

    /** 菜品备注排序 */
    fun sortFoodRemarks(ids: List<Int>): Flow<Result<Unit>> = flow {
        val body = Json.encodeToString(SortRemarkRequest.serializer(), SortRemarkRequest(ids))
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        // The same request shape as the order sort, sent to the food remark endpoint.
        val res = mService.sortFoodRemarks(body)
        if (res.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(res.msg, Exception(res.code.toString()))))
        }
    }
}
