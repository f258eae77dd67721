/*
 * Stand-in for Compose's Android LocalContext, which the JVM builds of Compose lack: the Context
 * that setContent provides to the content.
 */
package androidx.compose.ui.platform

import android.content.Context
import androidx.compose.runtime.staticCompositionLocalOf

val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }
