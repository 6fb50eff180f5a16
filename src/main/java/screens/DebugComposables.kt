/*
 * Shows a padded column of read-only diagnostics: the debug flag, the log and crash directories,
 * the device id, the version name with the version code in brackets, and the server address. Each
 * value is fetched from its helper during composition, so the screen shows what holds when it is
 * drawn and changes only when it recomposes.
 */
package screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.norbelia.total.net.retrofit.GranaryConfig
import com.norbelia.total.net.retrofit.constant.ServerUrlConfig
import com.norbelia.total.utils.AGFileUtils
import com.norbelia.total.utils.DeviceUtils

/** The framework's debug facts, one per line. */
object DebugComposables {
    val content: @Composable () -> Unit = {
        val context = LocalContext.current
        Column(Modifier.padding(16.dp)) {
            Text("debug: ${GranaryConfig.isDebug}")
            Text("log: ${AGFileUtils.getLogDir(context)}")
            Text("crash: ${AGFileUtils.getCrashDir(context)}")
            Text("device: ${DeviceUtils.getUniqueDeviceId(context)}")
            Text("version: ${DeviceUtils.getVersionName(context)} (${DeviceUtils.getVersionCode(context)})")
            Text("server: ${ServerUrlConfig.getAnguoUrl()}")
        }
    }
}
