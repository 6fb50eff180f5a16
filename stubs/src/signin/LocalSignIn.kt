// Stand-in for the vendor's sign-in (WeChat or phone login, not rebuilt): signs in one local
// user of this device, whose id is the device's install id.
package signin

import android.content.Context
import deviceid.DeviceIds

object LocalSignIn {
    class Account(val id: String, val name: String, val token: String)

    fun signIn(context: Context): Account {
        val id = DeviceIds.getGUID(context)
        return Account(id, "Local user", "local-$id")
    }
}
