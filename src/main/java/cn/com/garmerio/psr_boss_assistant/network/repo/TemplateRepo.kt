/*
 * TemplateRepo wraps the TemplateApi service for spec and flavor templates, turning each call into
 * a cold Flow that emits exactly one Result. Reads take the template list out of the response
 * data, and writes serialize a save request to JSON as the request body. A non-zero response code
 * becomes a failure carrying the server message. Nothing reaches the network until a flow is
 * collected, and each collection repeats the request. Exceptions thrown by the service call itself
 * are not wrapped; they propagate to the collector.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.FlavorTemplate
import cn.com.garmerio.psr_boss_assistant.data.SaveFlavorTemplateRequest
import cn.com.garmerio.psr_boss_assistant.data.SaveSpecTemplateRequest
import cn.com.garmerio.psr_boss_assistant.data.SpecTemplate
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.TemplateApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object TemplateRepo {
  /**
   * Built once, when the object is first touched, and shared by every method below.
   */
  private val service = RetrofitManager.getService(TemplateApi::class.java)

  // ==================== 规格模板 ====================
  fun getSpecTemplates(): Flow<Result<List<SpecTemplate>>> = flow {
    val response = service.getSpecTemplates()
    // Code 0 is success; if data is null the caller still gets an empty list rather than a
    // failure.
    if (response.code == 0) {
      emit(Result.success(response.data?.specTemplates ?: emptyList()))
    } else {
      // For code 3 this yields Exception(msg) whose cause has message "3", so callers recover the
      // code from cause.message.
      emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
  }

  fun createSpecTemplate(template: SpecTemplate): Flow<Result<Unit>> = flow {
    // Only names and value lists go into the body; the template's id is left out, so create and
    // save send the same JSON shape.
    val request = SaveSpecTemplateRequest(
      nameZh = template.nameZh,
      nameUg = template.nameUg,
      valuesZh = template.valuesZh,
      valuesUg = template.valuesUg
    )
    // The content type is declared explicitly with UTF-8, matching the encoding toRequestBody uses
    // for a String.
    val body = Json.encodeToString(request).toRequestBody("application/json;charset=utf-8".toMediaType())
    val response = service.createSpecTemplate(body)
    if (response.code == 0) {
      emit(Result.success(Unit))
    } else {
      emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
  }

  fun saveSpecTemplate(template: SpecTemplate): Flow<Result<Unit>> = flow {
    val request = SaveSpecTemplateRequest(
      nameZh = template.nameZh,
      nameUg = template.nameUg,
      valuesZh = template.valuesZh,
      valuesUg = template.valuesUg
    )
    val body = Json.encodeToString(request).toRequestBody("application/json;charset=utf-8".toMediaType())
    // The id travels as its own argument beside the body, which is how the server can tell which
    // template to overwrite.
    val response = service.saveSpecTemplate(template.id, body)
    if (response.code == 0) {
      emit(Result.success(Unit))
    } else {
      emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
  }

  /**
   * Delete sends only the id; the response data is ignored and success yields Unit.
   */
  fun deleteSpecTemplate(id: Long): Flow<Result<Unit>> = flow {
    val response = service.deleteSpecTemplate(id)
    if (response.code == 0) {
      emit(Result.success(Unit))
    } else {
      emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
  }

  // ==================== 口味模板 ====================
  fun getFlavorTemplates(): Flow<Result<List<FlavorTemplate>>> = flow {
    // Same unwrapping as the spec list: a null data block becomes an empty list.
    val response = service.getFlavorTemplates()
    if (response.code == 0) {
      emit(Result.success(response.data?.flavorTemplates ?: emptyList()))
    } else {
      emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
  }

  fun createFlavorTemplate(template: FlavorTemplate): Flow<Result<Unit>> = flow {
    // Mirrors the spec request, built with the flavor request type.
    val request = SaveFlavorTemplateRequest(
      nameZh = template.nameZh,
      nameUg = template.nameUg,
      valuesZh = template.valuesZh,
      valuesUg = template.valuesUg
    )
    val body = Json.encodeToString(request).toRequestBody("application/json;charset=utf-8".toMediaType())
    val response = service.createFlavorTemplate(body)
    if (response.code == 0) {
      emit(Result.success(Unit))
    } else {
      emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
  }

  fun saveFlavorTemplate(template: FlavorTemplate): Flow<Result<Unit>> = flow {
    val request = SaveFlavorTemplateRequest(
      nameZh = template.nameZh,
      nameUg = template.nameUg,
      valuesZh = template.valuesZh,
      valuesUg = template.valuesUg
    )
    val body = Json.encodeToString(request).toRequestBody("application/json;charset=utf-8".toMediaType())
    // Like the spec save, the id is passed apart from the body.
    val response = service.saveFlavorTemplate(template.id, body)
    if (response.code == 0) {
      emit(Result.success(Unit))
    } else {
      emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
  }

  /**
   * Any non-zero code is a failure, even when the template may already be gone.
   */
  fun deleteFlavorTemplate(id: Long): Flow<Result<Unit>> = flow {
    val response = service.deleteFlavorTemplate(id)
    if (response.code == 0) {
      emit(Result.success(Unit))
    } else {
      emit(Result.failure(Exception(response.msg, Exception(response.code.toString()))))
    }
  }
}
