/*
 * Sets up process-wide services once at startup: time-zone data, the log tag, the saved language,
 * then the Koin dependency graph from appModule. As Coil's singleton image-loader factory, it lets
 * Coil call newImageLoader to build one shared loader with memory and disk caches.
 */
package cn.com.garmerio.psr_boss_assistant

import android.app.Application
import android.content.Context
import android.util.Log
import cn.com.garmerio.psr_boss_assistant.di.appModule
import cn.com.garmerio.psr_boss_assistant.utils.LocalSettingUtils
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.memory.MemoryCache
import coil3.request.CachePolicy
import coil3.request.crossfade
import com.blankj.utilcode.util.LanguageUtils
import com.blankj.utilcode.util.LogUtils
import com.jakewharton.threetenabp.AndroidThreeTen
import java.util.Locale
import okio.Path.Companion.toPath
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

class PhoneApp : Application(), SingletonImageLoader.Factory {
    override fun onCreate() {
        super.onCreate()
        AndroidThreeTen.init(this)
        LogUtils.getConfig().globalTag = "PSR"

        // 初始化上次保存的语言
        initLanguage()

        Log.d("APP", "### on app created ###")

        // Koin is started last in onCreate, and its modules resolve this Application as their
        // Android context.
        startKoin {
            // Reference Android context
            androidContext(this@PhoneApp)
            // Log Koin into Android logger
            androidLogger()
            // Load modules
            modules(appModule)
        }
    }

    override fun newImageLoader(context: Context): ImageLoader {
        return ImageLoader.Builder(context).crossfade(true)
            .memoryCachePolicy(CachePolicy.ENABLED)
            .diskCachePolicy(CachePolicy.ENABLED).memoryCache {
                // The memory cache may use up to 40% of the app's available memory, as Coil
                // computes it from the context.
                MemoryCache.Builder()
                    .maxSizePercent(context, 0.4).build()
            }.diskCache {
                // Images are cached under cacheDir/img_cache, capped at 60% of free disk space;
                // the system may clear this directory.
                val diskCacheDir = context.cacheDir.resolve("img_cache")
                DiskCache.Builder().directory(diskCacheDir.absolutePath.toPath())
                    .maxSizePercent(0.6).build()
            }.build()
    }

    private fun initLanguage() {
        LanguageUtils.applyLanguage(Locale.forLanguageTag(LocalSettingUtils.currentLanguageTag))
    }
}
