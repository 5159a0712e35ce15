/*
 * Wraps each staff and login endpoint of StaffApi in a cold Flow that builds a JSON body, calls
 * the shared Retrofit service and emits one Result. Every method takes the same path: its
 * parameters go into a JSONObject and are sent as UTF-8 application/json, and the response's code
 * decides the outcome, with zero meaning success. A non-zero code becomes a failure whose message
 * is the server's msg and whose cause's message holds the code as text. Nothing is sent until the
 * flow is collected, and each collection sends the request again.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.Staff
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.StaffApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object StaffRepo {
    /**
     * Resolved once, when the object is first used, and shared by every method below.
     */
    private val mService = RetrofitManager.getService(StaffApi::class.java)

    /**
     * Succeeds only when code is zero and the returned Staff has both id and merchant_id set. A
     * zero code with either field missing, or with no data at all, is still emitted as a failure
     * rather than a success.
     */
    fun login(phone: String, password: String): Flow<Result<Staff>> = flow {
        val params = hashMapOf<String, Any>().apply {
            put("phone", phone)
            put("password", password)
        }
        val body = JSONObject(params.toMap()).toString()
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.login(body)
        if (result.code == 0) {
            val data = result.data
            if (data?.id != null && data.merchant_id != null) {
                emit(Result.success(data))
            } else {
                emit(Result.failure(Exception("登录返回数据无效")))
            }
        } else {
            // Storing the code in the cause lets a collector tell errors apart. For example, code
            // 401 gives cause.message "401" alongside the server's msg.
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun getStaffs(): Flow<Result<List<Staff>>> = flow {
        val result = mService.getStaffs()
        if (result.code == 0) {
            // A zero code with null data throws NullPointerException inside the flow, so it
            // reaches the collector as an exception and is not emitted as a Result.
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun checkPassword(phone: String, password: String): Flow<Result<Boolean>> = flow {
        val params = hashMapOf<String, Any>().apply {
            put("phone", phone)
            put("password", password)
        }
        val body = JSONObject(params.toMap()).toString()
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.checkPassword(body)
        if (result.code == 0) {
            // A missing data object or a null check value both count as false, so a zero code
            // never turns into a failure here.
            emit(Result.success(result.data?.check == true))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    /**
     * Sends no id or phone, so the server has to work out whose password this is from the request
     * itself.
     */
    fun changePassword(password: String): Flow<Result<Unit>> = flow {
        val params = hashMapOf<String, Any>().apply {
            put("password", password)
        }
        val body = JSONObject(params.toMap()).toString()
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.changePassword(body)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun createStaff(nameZh: String, nameUg: String, phone: String, password: String, canReturnFood: Boolean, canGiftFood: Boolean): Flow<Result<Staff>> = flow {
        val params = hashMapOf<String, Any>().apply {
            put("name_zh", nameZh)
            put("name_ug", nameUg)
            put("phone", phone)
            put("password", password)
            // The server receives the permission flags as 1 or 0 rather than as JSON booleans. For
            // example, canReturnFood = true with canGiftFood = false sends can_return_food 1 and
            // can_gift_food 0.
            put("can_return_food", if (canReturnFood) 1 else 0)
            put("can_gift_food", if (canGiftFood) 1 else 0)
        }
        val body = JSONObject(params.toMap()).toString()
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.createStaff(body)
        if (result.code == 0) {
            emit(Result.success(result.data!!))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun updateStaff(id: Long, nameZh: String, nameUg: String, phone: String, canReturnFood: Boolean, canGiftFood: Boolean): Flow<Result<Unit>> = flow {
        // Puts the values straight into a JSONObject instead of going through a map first, but the
        // JSON sent has the same keys and form as in createStaff.
        val json = JSONObject().apply {
            put("id", id)
            put("name_zh", nameZh)
            put("name_ug", nameUg)
            put("phone", phone)
            put("can_return_food", if (canReturnFood) 1 else 0)
            put("can_gift_food", if (canGiftFood) 1 else 0)
        }
        val body = json.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.updateStaff(body)
        // Any data in the response is ignored, so a success carries only Unit.
        if (result.code == 0) emit(Result.success(Unit))
        else emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }

    fun deleteStaff(id: Long): Flow<Result<Unit>> = flow {
        val json = JSONObject().apply { put("id", id) }
        val body = json.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.deleteStaff(body)
        if (result.code == 0) emit(Result.success(Unit))
        else emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }

    /**
     * Unlike changePassword, this targets one staff member by id.
     */
    fun resetPassword(id: Long, password: String): Flow<Result<Unit>> = flow {
        val json = JSONObject().apply {
            put("id", id)
            put("password", password)
        }
        val body = json.toString().toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.resetPassword(body)
        if (result.code == 0) emit(Result.success(Unit))
        else emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
    }
}
