/*
 * Shows whether youth mode is on and a button that flips it, with the flag kept in MMKV's default
 * instance under KEY. The state starts from the store, and each tap changes both the state and the
 * stored value.
 */
package screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.norbelia.total.R
import com.tencent.mmkv.MMKV

/** Youth mode: whether it is on, and the button that turns it on or off (kept in the settings store). */
object YouthModComposables {
    const val KEY = "youth_mode"

    val content: @Composable () -> Unit = {
        var on by remember { mutableStateOf(MMKV.defaultMMKV().getBoolean(KEY, false)) }
        Column(Modifier.padding(16.dp)) {
            Text(stringResource(if (on) R.string.youth_mode_on else R.string.youth_mode_off))
            Button({
                on = !on
                MMKV.defaultMMKV().encode(KEY, on)
            }) { Text(stringResource(if (on) R.string.youth_mode_turn_off else R.string.youth_mode_turn_on)) }
        }
    }
}
