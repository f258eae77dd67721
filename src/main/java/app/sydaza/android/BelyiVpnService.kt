/*
 * The VPN service: start and stop send it a command. Starting takes the engine's tunnel plan
 * (address, route and DNS) into a VpnService.Builder, hands the established interface to the
 * engine and reports the phase through Tunnel; stopping, a failed start, or the system revoking
 * the VPN ends the engine's tunnel, closes the interface and stops the service.
 */
package app.sydaza.android

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import java.net.InetAddress
import org.json.JSONObject

class BelyiVpnService : VpnService() {
    companion object {
        private const val STOP = "app.sydaza.android.STOP"

        fun start(context: Context) {
            context.startService(Intent(context, BelyiVpnService::class.java))
        }

        fun stop(context: Context) {
            context.startService(Intent(context, BelyiVpnService::class.java).setAction(STOP))
        }
    }

    private var iface: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == STOP) {
            down("")
            return START_NOT_STICKY
        }
        up()
        return START_STICKY
    }

    override fun onRevoke() {
        down("")
    }

    private fun up() {
        Tunnel.set("wait")
        Prefs.setWantUp(this, true)
        val planJson = Native.tunnelPlan(filesDir.absolutePath)
        val plan = JSONObject(planJson)
        val builder = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress(InetAddress.getByName(plan.getString("address")), plan.getInt("prefix"))
            .addRoute(InetAddress.getByName(plan.getString("route")), plan.getInt("routePrefix"))
            .addDnsServer(InetAddress.getByName(plan.getString("dns")))
        val fd = builder.establish()
        if (fd == null) {
            down("Нет разрешения на VPN")
            return
        }
        iface = fd
        val error = JSONObject(Native.startTunnel(fd.fd, planJson)).optString("error")
        if (!Native.tunnelRunning()) {
            down(error)
            return
        }
        Prefs.setConnectedOnce(this)
        Tunnel.setAlwaysOn(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isAlwaysOn)
        Tunnel.set("on")
    }

    private fun down(error: String) {
        Native.stopTunnel()
        iface?.close()
        iface = null
        Prefs.setWantUp(this, false)
        Tunnel.set("off", error)
        stopSelf()
    }
}
