/*
 * Receives each result of an image upload flow. A success stores the URL in the shared reference
 * that saveCombo reads after collection, and a failure ends the saving state and posts the error.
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
                // isSaving is reset here because saveCombo just returns when no URL was stored.
                syntax.reduce { state.copy(isSaving = false) }
                syntax.postSideEffect(EditCombinationContract.SideEffect.ShowError(value.exceptionOrNull()!!))
            }
        }
    }
}
