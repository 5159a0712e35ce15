/*
 * Stand-in for the splash-screen library br.com.frazo.splashscreens (not served by any registry):
 * the one composable MainActivity calls. It shows beforeFinished until finished is true, then
 * whenFinished.
 */
package br.com.frazo.splashscreens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun SplashScreen(
    modifier: Modifier = Modifier,
    finished: Boolean,
    beforeFinished: @Composable BoxScope.() -> Unit,
    whenFinished: @Composable () -> Unit
) {
    Box(modifier) {
        if (finished) whenFinished() else beforeFinished()
    }
}
