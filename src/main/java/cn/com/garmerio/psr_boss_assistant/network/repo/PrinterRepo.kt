/*
 * Exposes the printer endpoints of PrinterApi as cold flows that make their calls only when
 * collected and emit exactly one Result. Every method treats response code 0 as success; any other
 * code becomes a failure whose Exception message is msg and whose cause carries the code as text.
 * Request bodies are encoded as UTF-8 JSON with the shared json instance. Exceptions thrown by the
 * service calls are not caught here, so they reach the collector.
 */
package cn.com.garmerio.psr_boss_assistant.network.repo

import cn.com.garmerio.psr_boss_assistant.data.Printer
import cn.com.garmerio.psr_boss_assistant.network.RetrofitManager
import cn.com.garmerio.psr_boss_assistant.network.api.PrinterApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

object PrinterRepo {
    private val mService = RetrofitManager.getService(PrinterApi::class.java)
    /**
     * encodeDefaults makes Params() send page, limit and sort even though all are defaults;
     * without it the body would be {}. explicitNulls = false leaves null properties out.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = false
    }

    /**
     * Default request is page 0, limit 200, sorted by "-id".
     */
    @Serializable
    private data class Params(
        val page: Int = 0,
        val limit: Int = 200,
        val sort: String = "-id",
    )

    /**
     * Emits the printers paired with a map from printer id to food count. A failed list call emits
     * a failure and stops before the count call, while a failed count call only yields an empty
     * map.
     */
    fun getPrinters(): Flow<Result<Pair<List<Printer>, Map<Long, Int>>>> = flow {
        val params = Params()
        val requestBody = json.encodeToString(params)
            .toRequestBody("application/json;charset=utf-8".toMediaType())
        val printersResult = mService.listPrinters(requestBody)
        if (printersResult.code != 0) {
            emit(Result.failure(Exception(printersResult.msg, Exception(printersResult.code.toString()))))
            return@flow
        }

        /**
         * A success with no data gives an empty list, not a failure.
         */
        val printers = printersResult.data?.printers ?: emptyList()

        // 同时获取每台打印机的菜品数量
        val foodCountsResult = mService.foodCounts()
        val foodCountsMap = if (foodCountsResult.code == 0) {
            // Keys arrive as strings; keys that don't parse as Long are dropped, so "12" with
            // count 3 becomes 12L to 3.
            foodCountsResult.data?.mapNotNull { (idStr, count) ->
                idStr.toLongOrNull()?.let { it to count }
            }?.toMap() ?: emptyMap()
        } else {
            emptyMap()
        }

        emit(Result.success(Pair(printers, foodCountsMap)))
    }

    fun getPrinter(id: Long): Flow<Result<Printer>> = flow {
        val detailResult = mService.getPrinter(id)
        val data = detailResult.data
        // A code of 0 with null data is still reported as a failure.
        if (detailResult.code == 0 && data != null) {
            emit(Result.success(data.printer))
        } else {
            emit(Result.failure(Exception(detailResult.msg, Exception(detailResult.code.toString()))))
        }
    }

    /**
     * An id of 0L means a new printer and goes to createPrinter; any other id updates that
     * printer. The body never contains the id.
     */
    fun savePrinter(printer: Printer): Flow<Result<Long>> = flow {
        val requestBody = json.encodeToString(
            SavePrinterRequest(
                nameZh = printer.nameZh,
                nameUg = printer.nameUg,
                ip = printer.ip,
                port = printer.port,
                printerType = printer.printerType,
                languageType = printer.languageType,
                isNetPrinter = printer.isNetPrinter,
                serialNumber = printer.serialNumber,
                printerSize = printer.printerSize,
            )
        ).toRequestBody("application/json;charset=utf-8".toMediaType())

        if (printer.id == 0L) {
            val saveResult = mService.createPrinter(requestBody)
            if (saveResult.code == 0) {
                // If the server returns no data, success is emitted with id 0L.
                val newId = saveResult.data?.id ?: 0L
                emit(Result.success(newId))
            } else {
                emit(Result.failure(Exception(saveResult.msg, Exception(saveResult.code.toString()))))
            }
        } else {
            val saveResult = mService.updatePrinter(printer.id, requestBody)
            if (saveResult.code == 0) {
                emit(Result.success(printer.id))
            } else {
                emit(Result.failure(Exception(saveResult.msg, Exception(saveResult.code.toString()))))
            }
        }
    }

    fun deletePrinter(id: Long, forceUnbind: Boolean = false): Flow<Result<Unit>> = flow {
        // forceUnbind.takeIf { it } passes true or null, never false.
        val deleteResult = mService.deletePrinter(id, forceUnbind.takeIf { it })
        if (deleteResult.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(deleteResult.msg, Exception(deleteResult.code.toString()))))
        }
    }

    fun getBindings(printerId: Long): Flow<Result<Set<Long>>> = flow {
        val result = mService.getBindings(printerId)
        if (result.code == 0) {
            // Duplicate food ids collapse into the set.
            emit(Result.success((result.data?.foodIds ?: emptyList()).toSet()))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    fun saveBindings(printerId: Long, foodIds: List<Long>): Flow<Result<Unit>> = flow {
        // Sends the printer id together with the food ids in one body.
        val requestBody = json.encodeToString(
            BindingRequest(id = printerId, ids = foodIds)
        ).toRequestBody("application/json;charset=utf-8".toMediaType())
        val result = mService.saveBindings(requestBody)
        if (result.code == 0) {
            emit(Result.success(Unit))
        } else {
            emit(Result.failure(Exception(result.msg, Exception(result.code.toString()))))
        }
    }

    @Serializable
    private data class BindingRequest(val id: Long, val ids: List<Long>)

    /**
     * SerialName gives the snake_case JSON keys.
     */
    @Serializable
    private data class SavePrinterRequest(
        @SerialName("name_zh") val nameZh: String,
        @SerialName("name_ug") val nameUg: String,
        val ip: String,
        val port: Int,
        @SerialName("printer_type") val printerType: Int,
        @SerialName("language_type") val languageType: Int,
        @SerialName("is_net_printer") val isNetPrinter: Boolean,
        @SerialName("serial_number") val serialNumber: String,
        @SerialName("printer_size") val printerSize: Int,
    )
}
