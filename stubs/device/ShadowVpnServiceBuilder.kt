/*
 * Stand-in for the VPN device, which the host lacks: a Robolectric shadow of VpnService.Builder
 * whose establish() hands back a real descriptor (one opened on /dev/null) instead of none. The
 * builder's other calls stay the framework's. Registered in src/test/resources/robolectric.properties.
 */
package device

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE)
}
