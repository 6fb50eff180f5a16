/*
 * Shows a login button while the view model's balance is null, and otherwise the balance with a
 * withdraw button. Any non-empty message from the view model shows below. Login goes through
 * LoginUtils.checkLogin with the caller's success and failure callbacks, and withdraw passes the
 * activity and the whole displayed balance.
 */
package ui

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.utils.LoginUtils
import com.norbelia.total.viewmodel.AGWithdrawViewModel

/** The withdrawable points and the button that asks to cash them out; signs in first when nobody is. */
@Composable
fun WithdrawScreen(
    activity: Activity, viewModel: AGWithdrawViewModel,
    onLoginSuccess: (AGV2UserInfo) -> Unit, onLoginFailure: (LoginFailedStatus) -> Unit,
) {
    val balance by viewModel.balance.collectAsState()
    val message by viewModel.message.collectAsState()
    Column(Modifier.padding(16.dp)) {
        // Copied to a local because a delegated property cannot be smart-cast. The null check
        // below then types points as non-null.
        val points = balance
        if (points == null) {
            Button({ LoginUtils.checkLogin(activity, onLoginSuccess, onLoginFailure) }) { Text(stringResource(R.string.login)) }
        } else {
            Text(stringResource(R.string.withdrawable, points))
            // Disabled at zero or below, so no withdrawal is requested without a balance.
            Button({ viewModel.withdraw(activity, points) }, enabled = points > 0) { Text(stringResource(R.string.withdraw)) }
        }
        if (message.isNotEmpty()) Text(message)
    }
}
