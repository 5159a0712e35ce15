/*
 * Swallows area-loading exceptions, leaving state unchanged and posting no side effect.
 */
package cn.com.garmerio.psr_boss_assistant.vm

/**
 * catch 回调的实现
 * 
 * 加载区域失败时忽略异常
 */
internal class LoadAreasCatch {
    suspend fun run(e: Throwable) {
        // 忽略异常
    }
}
