/*
 * Manages one app-update download at a time through the system DownloadManager and hands the
 * finished APK to the package installer. startDownload deletes earlier matching APKs, removes the
 * previous download record, enqueues the new request and stores its id and file name in shared
 * object state. The completion receiver compares each broadcast with that stored id, locates the
 * downloaded file and calls the complete or failed listener. registerDownloadReceiver first runs
 * unregisterDownloadReceiver, which wipes the listeners, id and file name, so callers must
 * register before setting listeners and before starting a download. installApp then checks install
 * permission and opens the installer through a FileProvider URI.
 */
package cn.com.garmerio.psr_boss_assistant.utils

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

/**
 * A singleton, so the receiver, the tracked id, the file name and both listeners are one shared
 * instance for every caller, held in plain fields without synchronization.
 */
object DownloadUtils {

    private const val TAG = "DownloadUtils"
    /**
     * Id of the download being tracked, or -1 when none. It is publicly writable, set by
     * startDownload and reset by unregisterDownloadReceiver. The receiver acts only on broadcasts
     * carrying this exact id.
     */
    var downloadId: Long = -1
    /**
     * Name passed to the last startDownload, used by the receiver's last-resort lookup in the
     * public Downloads folder.
     */
    private var downloadFileName: String? = null
    /**
     * Called with the located file once the tracked download succeeds; each set call replaces it,
     * and unregister clears it.
     */
    private var downloadCompleteListener: ((File) -> Unit)? = null
    /**
     * Fires when enqueueing throws, when the tracked download ends unsuccessfully or its file
     * can't be found, and from checkDownloadProgress on a FAILED status.
     */
    private var downloadFailedListener: (() -> Unit)? = null

    fun setDownloadCompleteListener(listener: (File) -> Unit) {
        downloadCompleteListener = listener
    }

    fun setDownloadFailedListener(listener: () -> Unit) {
        downloadFailedListener = listener
    }

    // 检查是否有安装未知来源应用的权限
    fun checkInstallPermission(context: Context): Boolean {
        // From Android O a per-app unknown-sources grant is needed; below O, true is returned
        // without any check.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.packageManager.canRequestPackageInstalls()
        } else {
            true
        }
    }

    // 请求安装未知来源应用的权限
    fun requestInstallPermission(context: Context) {
        // Does nothing below O or when the grant already exists. Otherwise it opens this package's
        // settings screen and returns at once, without waiting for the user's choice, so the
        // result must be checked again later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!context.packageManager.canRequestPackageInstalls()) {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).apply {
                    data = Uri.parse("package:${context.packageName}")
                    // NEW_TASK lets this start from a non-Activity context such as the application
                    // context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }
        }
    }

    // 注册下载完成广播接收器
    fun registerDownloadReceiver(context: Context) {
        // 先注销之前的接收器，避免重复注册
        unregisterDownloadReceiver(context)

        // The unregister call above resets listeners and tracking state, so any listener set
        // before this call is lost.
        Log.d(TAG, "Registering download receiver")
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        try {
            // From Android 13 a dynamically registered receiver has to state whether it is
            // exported.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The completion broadcast comes from the download service's own app, so the
                // receiver has to be exported to hear it.
                context.registerReceiver(
                    downloadCompleteReceiver,
                    intentFilter,
                    Context.RECEIVER_EXPORTED
                )
            } else {
                context.registerReceiver(downloadCompleteReceiver, intentFilter)
            }
            Log.d(TAG, "Download receiver registered successfully")
        } catch (e: Exception) {
            // A failure is only logged; completion broadcasts then never reach this object and the
            // receiver never calls the listeners.
            Log.e(TAG, "Failed to register download receiver: ${e.message}", e)
        }
    }

    // 注销下载完成广播接收器
    fun unregisterDownloadReceiver(context: Context) {
        Log.d(TAG, "Unregistering download receiver")
        try {
            // Throws IllegalArgumentException when the receiver isn't registered, as on the first
            // call from registerDownloadReceiver; that is caught and only logged.
            context.unregisterReceiver(downloadCompleteReceiver)
        } catch (e: Exception) {
            Log.e(TAG, "Error unregistering receiver: ${e.message}")
        } finally {
            // Runs whether or not unregistering succeeded, so every call leaves no listeners, no
            // tracked id and no file name.
            downloadCompleteListener = null
            downloadFailedListener = null
            downloadId = -1
            downloadFileName = null
        }
    }

    // 开始下载新版本应用
    fun startDownload(context: Context, url: String, fileName: String, description: String): Long {
        // Returns the new DownloadManager id, or -1 after any exception, in which case the failed
        // listener fires before returning.
        try {
            Log.d(TAG, "========== 准备开始下载 ==========")
            Log.d(TAG, "URL: $url")
            Log.d(TAG, "文件名: $fileName")

            // 删除下载目录中所有旧的 APK 文件
            cleanOldApkFiles(context)

            // 删除旧的下载记录
            if (downloadId != -1L) {
                // DownloadManager.remove cancels the previous download if it is still running and
                // deletes its record and file. A failure here is logged and the new download still
                // starts.
                try {
                    val downloadManager =
                        context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    downloadManager.remove(downloadId)
                    Log.d(TAG, "已删除旧的下载记录: $downloadId")
                } catch (e: Exception) {
                    Log.e(TAG, "删除旧下载记录失败: ${e.message}")
                }
            }

            // 创建下载请求
            val request = DownloadManager.Request(Uri.parse(url)).apply {
                // The file name is also shown as the notification title.
                setTitle(fileName)
                setDescription(description)
                // Keeps the notification visible while running and after completion.
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // 使用公共目录，让文件保留在下载目录中
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)

                // 确保在移动网络和漫游时也允许下载
                setAllowedOverMetered(true)
                // Metered and roaming networks are both allowed, so the download doesn't wait for
                // an unmetered connection.
                setAllowedOverRoaming(true)
            }

            // 开始下载
            val downloadManager =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // enqueue returns at once; completion is reported later through
            // ACTION_DOWNLOAD_COMPLETE to the registered receiver, which matches on the id stored
            // here.
            downloadId = downloadManager.enqueue(request)
            downloadFileName = fileName
            Log.d(TAG, "✓ Download started with ID: $downloadId")
            Log.d(TAG, "========== 下载已开始 ==========")
            return downloadId
        } catch (e: Exception) {
            Log.e(TAG, "Error starting download: ${e.message}", e)
            downloadFailedListener?.invoke()
            return -1
        }
    }

    // 清理旧的 APK 文件
    private fun cleanOldApkFiles(context: Context) {
        // Any exception, such as missing storage access, is logged and swallowed so startDownload
        // continues.
        try {
            Log.d(TAG, "开始清理旧的APK文件...")

            // Scans only the top level of the public Downloads folder, the same folder
            // startDownload writes into.
            val downloadDir =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            Log.d(TAG, "下载目录: ${downloadDir.absolutePath}")

            // 查找所有匹配的 APK 文件
            val oldFiles = downloadDir.listFiles { file ->
                file.name.startsWith("psr_bar_") && file.name.endsWith(".apk")
            }

            // listFiles returns null when the folder can't be read or isn't a directory; that is
            // treated like an empty result.
            if (oldFiles != null && oldFiles.isNotEmpty()) {
                Log.d(TAG, "找到 ${oldFiles.size} 个旧APK文件")
                oldFiles.forEach { file ->
                    val deleted = file.delete()
                    Log.d(TAG, "删除文件: ${file.name}, 成功: $deleted")
                }
            } else {
                Log.d(TAG, "没有找到旧的APK文件")
            }
        } catch (e: Exception) {
            Log.e(TAG, "清理旧文件失败: ${e.message}", e)
        }
    }

    // 取消下载
    fun cancelDownload(context: Context, downloadId: Long) {
        // This parameter shadows the stored field. Removing it cancels an active download and
        // deletes its record, but the stored downloadId is left unchanged.
        if (downloadId == -1L) {
            Log.e(TAG, "Invalid download ID")
            return
        }

        try {
            val downloadManager =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            downloadManager.remove(downloadId)
            Log.d(TAG, "Download canceled with ID: $downloadId")
        } catch (e: Exception) {
            Log.e(TAG, "Error canceling download: ${e.message}", e)
        }
    }

    // 检查下载进度
    fun checkDownloadProgress(context: Context, downloadId: Long): Int {
        // Returns 0 to 100 while in progress, 100 on success and -1 on failure. It returns 0 for
        // an id of -1, a missing row, an unknown total or any error.
        if (downloadId == -1L) return 0

        try {
            val downloadManager =
                context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val query = DownloadManager.Query().setFilterById(downloadId)
            // The cursor has no rows when the id no longer exists; that path closes it and falls
            // through to return 0.
            val cursor = downloadManager.query(query)

            if (cursor.moveToFirst()) {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))

                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    cursor.close()
                    return 100
                } else if (status == DownloadManager.STATUS_FAILED) {
                    cursor.close()
                    // Fires on every call that sees FAILED, so repeated polling invokes the failed
                    // listener once per poll.
                    downloadFailedListener?.invoke()
                    return -1
                }

                val totalBytesIndex =
                    cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                val downloadedBytesIndex =
                    cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)

                // Total size stays -1 until the server reports it, and the totalBytes > 0 check
                // turns that into 0.
                val totalBytes = cursor.getLong(totalBytesIndex)
                val downloadedBytes = cursor.getLong(downloadedBytesIndex)

                cursor.close()

                // Multiplying before dividing, in Long, keeps small fractions: 2,500,000 of
                // 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25, and 999 of 1000 bytes
                // truncates to 99.
                return if (totalBytes > 0) {
                    (downloadedBytes * 100 / totalBytes).toInt()
                } else {
                    0
                }
            }

            cursor.close()
        } catch (e: Exception) {
            Log.e(TAG, "Error checking download progress: ${e.message}", e)
        }
        return 0
    }

    // 下载完成的广播接收器
    private val downloadCompleteReceiver = object : BroadcastReceiver() {
        // The system sends this broadcast for every finished download on the device, so the id
        // check filters out the others. On a match, either the complete listener gets an existing
        // file or the failed listener is called.
        override fun onReceive(context: Context, intent: Intent) {
            val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)

            Log.d(TAG, "========== 下载广播接收 ==========")
            Log.d(TAG, "Broadcast received - Download ID: $id, Current downloadId: $downloadId")
            Log.d(TAG, "Listener registered: ${downloadCompleteListener != null}")

            if (id == downloadId) {
                Log.d(TAG, "ID匹配，处理下载完成事件")
                val downloadManager =
                    context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val query = DownloadManager.Query().setFilterById(id)
                val cursor = downloadManager.query(query)

                if (cursor.moveToFirst()) {
                    val status =
                        cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    Log.d(TAG, "下载状态: $status (${getStatusString(status)})")

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        // 下载成功，获取文件
                        val uriString = cursor.getString(
                            cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                        )

                        Log.d(TAG, "Local URI: $uriString")

                        // 优先使用 URI 解析路径，回退到其他方法
                        var file: File? = null

                        if (uriString != null) {
                            try {
                                // A null URI path becomes an empty-named File that doesn't exist,
                                // which leads on to the next methods.
                                val uri = Uri.parse(uriString)
                                Log.d(TAG, "Parsed URI scheme: ${uri.scheme}, path: ${uri.path}")

                                file = File(uri.path ?: "")
                                if (!file.exists()) {
                                    Log.w(
                                        TAG,
                                        "方式1失败，文件不存在: ${file.absolutePath}"
                                    )

                                    // 方法2：尝试从cursor获取文件路径
                                    val filenameColumnIndex =
                                        cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)
                                    // getColumnIndex returns -1 for an absent column, which skips
                                    // this method. It is tried only when a URI string was present
                                    // but its path didn't exist.
                                    if (filenameColumnIndex >= 0) {
                                        val filenameString =
                                            cursor.getString(filenameColumnIndex)
                                        if (filenameString != null) {
                                            file = File(filenameString)
                                            Log.d(
                                                TAG,
                                                "方式2：使用COLUMN_LOCAL_FILENAME: ${file.absolutePath}"
                                            )
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "解析文件路径失败: ${e.message}", e)
                            }
                        }

                        // 方法3：如果还是找不到，在下载目录中查找本次请求的文件
                        if (file == null || !file.exists()) {
                            Log.w(TAG, "使用备用方案：从下载目录查找文件")
                            val downloadDir = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS
                            )
                            Log.d(TAG, "下载目录: ${downloadDir.absolutePath}")

                            try {
                                // 仅使用本次下载请求的文件名
                                val expectedName = downloadFileName
                                Log.d(TAG, "请求的文件名: $expectedName")

                                // Looks only for the exact requested name in Downloads, never for
                                // another APK there.
                                if (expectedName != null) {
                                    val candidate = File(downloadDir, expectedName)
                                    if (candidate.exists()) {
                                        file = candidate
                                        Log.d(TAG, "使用请求的APK文件: ${file.absolutePath}")
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "列出APK文件失败: ${e.message}", e)
                            }
                        }

                        // Only a file that exists reaches the complete listener; every other route
                        // through the success branch ends in the failed listener.
                        if (file != null && file.exists()) {
                            Log.d(
                                TAG,
                                "✓ 文件找到: ${file.absolutePath}, size: ${file.length()} bytes"
                            )
                            downloadCompleteListener?.invoke(file)
                        } else {
                            Log.e(TAG, "✗ 文件未找到或不存在")
                            downloadFailedListener?.invoke()
                        }
                    } else {
                        // 下载失败
                        Log.e(TAG, "下载失败，状态码: $status")
                        downloadFailedListener?.invoke()
                    }
                } else {
                    Log.e(TAG, "查询结果为空")
                    downloadFailedListener?.invoke()
                }

                // Closed after every branch above, since none of them returns early.
                cursor.close()
            } else {
                Log.d(TAG, "ID不匹配，忽略此广播")
            }

            Log.d(TAG, "========== 广播处理结束 ==========")
        }

        // Used only to label the status in log output.
        private fun getStatusString(status: Int): String {
            return when (status) {
                DownloadManager.STATUS_PENDING -> "PENDING"
                DownloadManager.STATUS_RUNNING -> "RUNNING"
                DownloadManager.STATUS_PAUSED -> "PAUSED"
                DownloadManager.STATUS_SUCCESSFUL -> "SUCCESSFUL"
                DownloadManager.STATUS_FAILED -> "FAILED"
                else -> "UNKNOWN($status)"
            }
        }
    }

    // 安装 APK
    fun installApp(context: Context, file: File) {
        // Each early return below (missing file, no permission, no installer) only logs and ends
        // without calling either listener, and exceptions are caught and logged the same way.
        try {
            Log.d(TAG, "========== 开始安装应用 ==========")
            Log.d(TAG, "文件路径: ${file.absolutePath}")
            Log.d(TAG, "文件存在: ${file.exists()}")
            Log.d(TAG, "文件大小: ${file.length()} bytes")
            Log.d(TAG, "文件可读: ${file.canRead()}")

            if (!file.exists()) {
                Log.e(TAG, "✗ 安装失败: 文件不存在")
                return
            }

            Log.d(TAG, "Android版本: ${Build.VERSION.SDK_INT}")
            Log.d(TAG, "包名: ${context.packageName}")

            // 检查安装权限
            val hasPermission = checkInstallPermission(context)
            Log.d(TAG, "安装权限: $hasPermission")

            if (!hasPermission) {
                Log.w(TAG, "⚠️ 没有安装权限，请求权限")
                // The user is sent to settings and installApp has to be called again after
                // permission is granted; nothing here retries it.
                requestInstallPermission(context)
                return
            }

            Log.d(TAG, "开始创建安装Intent...")
            val intent = Intent(Intent.ACTION_VIEW)

            // 使用FileProvider获取URI
            Log.d(TAG, "使用FileProvider获取URI (Android 7.0+)")
            // getUriForFile needs a provider declared with this authority whose paths cover the
            // file's folder; otherwise it throws IllegalArgumentException, which the catch below
            // logs.
            val authority = "${context.packageName}.fileprovider"
            Log.d(TAG, "FileProvider authority: $authority")

            val uri = FileProvider.getUriForFile(context, authority, file)
            Log.d(TAG, "✓ FileProvider URI: $uri")

            Log.d(TAG, "设置Intent数据和类型...")
            // This MIME type marks the data as an APK so the package installer handles it.
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Grants the receiving installer temporary read access to the content URI, which it
            // could not open otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            Log.d(TAG, "✓ 添加URI读取权限标志")

            // 检查是否有应用可以处理此Intent
            val resolvedActivity = intent.resolveActivity(context.packageManager)
            // resolveActivity returns null when no activity matches the intent; installation is
            // then abandoned without notifying anyone.
            if (resolvedActivity == null) {
                Log.e(TAG, "✗ 没有找到可以处理安装的Activity")
                return
            }

            Log.d(TAG, "准备启动安装Intent...")
            Log.d(TAG, "Intent action: ${intent.action}")
            Log.d(TAG, "Intent data: ${intent.data}")
            Log.d(TAG, "Intent type: ${intent.type}")
            Log.d(TAG, "Intent flags: ${intent.flags}")

            // Works from a non-Activity context because of the NEW_TASK flag added above.
            context.startActivity(intent)
            Log.d(TAG, "✓✓✓ 安装Intent已成功发送 ✓✓✓")

            Log.d(TAG, "========== 安装流程结束 ==========")
        } catch (e: Exception) {
            Log.e(TAG, "✗✗✗ installApp 发生异常: ${e.javaClass.simpleName}: ${e.message}", e)
            e.printStackTrace()
        }
    }
}
