/*
 * Hides the navigation and status bars of an Activity through decor-view flags, then tries a
 * reflective navigation-bar call on the window service. Any reflection failure is printed and
 * ignored, so the flag-based hiding still takes effect.
 */
package cn.com.garmerio.psr_boss_assistant.utils

import android.app.Activity
import android.content.Context
import android.view.View

object PsrScreenUtils {
    fun hideNavBar(activity: Activity) {
        val decorView = activity.window.decorView
        var uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION

        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN
        uiOptions = uiOptions or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        decorView.systemUiVisibility = uiOptions

        try {
            val windowManagerObj = activity.getSystemService(Context.WINDOW_SERVICE)!!
            val windowManagerClass = windowManagerObj.javaClass
            val hasNavigationBar =
                windowManagerClass.getMethod("hasNavigationBar").invoke(windowManagerObj) as Boolean

            if (hasNavigationBar) {
                // The visibility call runs only when the reflected hasNavigationBar returns true.
                windowManagerClass.getMethod("setNavigationBarVisibility", Int::class.javaPrimitiveType)
                    .invoke(windowManagerObj, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
