/*
 * Stand-in for androidx.lifecycle's AndroidViewModel, which the JVM builds of lifecycle lack: a
 * ViewModel that holds the Application it was created with.
 */
package androidx.lifecycle

import android.app.Application

open class AndroidViewModel(val application: Application) : ViewModel()
