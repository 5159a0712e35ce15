/*
 * Receives each result of an image upload flow. A success stores the URL in the shared reference
 * that saveCombo reads after collection, and a failure ends the loading state and posts the error.
 */
package cn.com.garmerio.psr_boss_assistant.vm

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import org.orbitmvi.orbit.syntax.Syntax

/**
 * 图片上传流的收集者：成功时把 URL 写入 uploadedUrl，失败时取消保存中状态并提示错误
 */
internal class ImageUrlCollector(
    private val uploadedUrl: Ref.ObjectRef<String?>,
    private val syntax: Syntax<EditCombinationContract.State, EditCombinationContract.SideEffect>
) : FlowCollector<Result<String>> {
    override suspend fun emit(value: Result<String>) {
        when {
            value.isSuccess -> uploadedUrl.element = value.getOrNull()
            value.isFailure -> {
                // isLoading is reset here because saveCombo just returns when no URL was stored.
                syntax.reduce { state.copy(isLoading = false) }
                syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(value.exceptionOrNull()!!))
            }
        }
    }
}

/**
 * Collects the Result of a dish image upload. A success writes the URL into the shared uploadedUrl
 * Ref without touching state. A failure clears isLoading and posts ShowError.
 */
internal class EditDishImageUrlCollector(
    private val uploadedUrl: Ref.ObjectRef<String>,
    private val syntax: Syntax<EditDishContract.State, EditDishContract.SideEffect>
) : FlowCollector<Result<String>> {

    override suspend fun emit(value: Result<String>) {
        if (value.isSuccess) {
            // isSuccess was just checked, so getOrThrow returns the URL instead of throwing.
            uploadedUrl.element = value.getOrThrow()
        }
        val cause = value.exceptionOrNull() ?: return
        // 发生错误时，将 isLoading 重置为 false
        syntax.reduce { state.copy(isLoading = false) }
        syntax.postSideEffect(EditDishContract.SideEffect.ShowError(cause))
    }
}
