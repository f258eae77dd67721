/*
 * Keeps three boolean flags in one private SharedPreferences file, each with a getter that
 * defaults to false and a setter.
 */
package app.sydaza.android

import android.content.Context

/** Local flags that must survive app restarts. */
object Prefs {
    /**
     * Every key lives in this one file, so renaming it makes all stored flags read as false again.
     */
    private const val FILE = "belyi"

    /** User intent: should the tunnel be up? */
    fun wantUp(context: Context): Boolean =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("wantUp", false)

    /**
     * apply() writes to disk asynchronously, while a read through wantUp right after already sees
     * the new value.
     */
    fun setWantUp(context: Context, on: Boolean) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("wantUp", on).apply()
    }

    /** Whether the user has connected at least once. */
    fun connectedOnce(context: Context): Boolean =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("connectedOnce", false)

    /**
     * One-way flag: nothing here sets it back to false.
     */
    fun setConnectedOnce(context: Context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("connectedOnce", true).apply()
    }

    /** Whether the user has dismissed the always-on card. */
    fun alwaysOnHidden(context: Context): Boolean =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("alwaysOnHidden", false)

    /**
     * Also one-way, so a dismissed always-on card stays hidden across restarts.
     */
    fun hideAlwaysOn(context: Context) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("alwaysOnHidden", true).apply()
    }
}
