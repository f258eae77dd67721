/*
 * Stand-in for androidx.activity's Compose helpers: setContent composes into a headless scene
 * held by the activity, with the context, lifecycle owner and ViewModel store owner provided;
 * BackHandler and rememberLauncherForActivityResult register with that activity.
 */
package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Density
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val metrics = resources.displayMetrics
    scene?.close()
    scene = ImageComposeScene(metrics.widthPixels, metrics.heightPixels, Density(metrics.density)) {
        CompositionLocalProvider(
            LocalContext provides this,
            LocalLifecycleOwner provides this,
            LocalViewModelStoreOwner provides this,
            content = content,
        )
    }
}

@Composable
fun BackHandler(enabled: Boolean = true, onBack: () -> Unit) {
    val activity = LocalContext.current as ComponentActivity
    val entry = remember { ComponentActivity.BackHandlerEntry(enabled, onBack) }
    SideEffect {
        entry.enabled = enabled
        entry.onBack = onBack
    }
    DisposableEffect(activity) {
        activity.backHandlers.add(entry)
        onDispose { activity.backHandlers.remove(entry) }
    }
}

@Composable
fun rememberLauncherForActivityResult(
    contract: ActivityResultContracts.StartActivityForResult,
    onResult: (ActivityResult) -> Unit,
): ActivityResultLauncher {
    val activity = LocalContext.current as ComponentActivity
    val current = rememberUpdatedState(onResult)
    // Unlike the library, which takes any ActivityResultContract and picks its own request codes,
    // this stub accepts only StartActivityForResult and numbers codes from the count of registered
    // handlers.
    val launcher = remember { ActivityResultLauncher(activity, activity.resultHandlers.size + 1) }
    DisposableEffect(launcher) {
        activity.resultHandlers[launcher.requestCode] = { current.value(it) }
        onDispose { activity.resultHandlers.remove(launcher.requestCode) }
    }
    return launcher
}
