package cn.com.garmerio.psr_boss_assistant.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 应用程序版本
 */
@Serializable
data class AppVersion(
    /** 是否需要更新*/
    @SerialName("should_update")
    val shouldUpdate: Boolean = false,
    val id: Int,
    /**版本号*/
    @SerialName("version_code")
    val versionCode: Int,
    /**版本名称*/
    @SerialName("version_name")
    val versionName: String,
    /**更新内容*/
    @SerialName("update_content")
    val updateContent: String,

    @SerialName("download_url")
    val downloadUrl: String,
    /** 是否强制升级*/
    @SerialName("force_update")
    @Serializable(with = IntToBooleanSerializer::class)
    val forceUpdate: Boolean,

    @SerialName("terminal_type")
    val terminalType: Int,

    @SerialName("min_support_version")
    val minSupportVersion: Int
)
