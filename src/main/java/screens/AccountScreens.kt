/*
 * Compose screens for the account pages: personal details with an avatar picker, changing the
 * phone number, and changing the password. Each screen reads its view model's StateFlows through
 * collectAsState and recomposes when they change. Buttons only call view model methods, and a
 * Success state drives closing the page. Field shows a label and a value in one row, and Input
 * wraps a text field that can mask a password.
 */
package screens

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.hjq.permissions.XXPermissions
import com.hjq.permissions.permission.PermissionLists
import com.norbelia.total.R
import com.norbelia.total.image.compat.Gallery
import com.norbelia.total.image.material.activity.MaterialGalleryActivity
import com.norbelia.total.image.utils.GalleryUtils
import com.norbelia.total.utils.GlideUtils
import com.norbelia.total.viewmodel.AGChangePasswordViewModel
import com.norbelia.total.viewmodel.AGModifyPhoneViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.ModificationState

@Composable
private fun Field(label: Int, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 12.dp)) {
        // The label takes the spare width, which pushes the value to the row's end.
        Text(stringResource(label), Modifier.weight(1f))
        Text(value)
    }
}

@Composable
private fun Input(label: Int, value: String, password: Boolean = false, onChange: (String) -> Unit) {
    // label is a string resource id. With password set, the text is drawn masked and the keyboard
    // switches to its password type.
    OutlinedTextField(
        value, onChange, Modifier.fillMaxWidth(), label = { Text(stringResource(label)) },
        visualTransformation = if (password) PasswordVisualTransformation() else androidx.compose.ui.text.input.VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (password) KeyboardType.Password else KeyboardType.Text),
    )
}

/** The signed-in user with the round avatar; tapping it picks a new one from the gallery through launcher. */
@Composable
fun PersonalInfoScreen(userViewModel: AGUserViewModel, launcher: ActivityResultLauncher<Intent>, activity: Activity) {
    val user by userViewModel.userInfo.collectAsState()
    Column(Modifier.padding(16.dp)) {
        Row(Modifier.fillMaxWidth().clickable {
            // a single pick, asked for as the feedback screen asks for one
            val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) PermissionLists.getReadMediaVisualUserSelectedPermission()
                else PermissionLists.getReadExternalStoragePermission()
            // The gallery opens only when no requested permission was denied, and a denial ends
            // the tap silently. The picked image comes back through launcher, which the caller
            // registered.
            XXPermissions.with(activity).permission(permission).request { _, denied: List<String> ->
                if (denied.isEmpty()) {
                    Gallery.startGallery(activity, GalleryUtils.createGalleryConfigs(activity, false, 1, false),
                        GalleryUtils.createMaterialGalleryConfig(activity, R.string.change_avatar), MaterialGalleryActivity::class.java, launcher)
                }
            }
        }.padding(vertical = 12.dp)) {
            Text(stringResource(R.string.avatar), Modifier.weight(1f))
            // The update block reloads the avatar into the round image whenever user changes. A
            // user not yet loaded passes a null avatar to GlideUtils.
            AndroidView(::ImageView, Modifier.size(48.dp)) { GlideUtils.loadCirPic(activity, user?.avatar, it) }
        }
        // A user not yet loaded shows empty values.
        Field(R.string.nickname, user?.nickname.orEmpty())
        Field(R.string.phone, user?.phone.orEmpty())
        Field(R.string.email, user?.email.orEmpty())
    }
}

/** A new phone number, confirmed by the code sent to it; closes once changed. */
@Composable
fun ModifyPhoneScreen(modifyPhoneViewModel: AGModifyPhoneViewModel, userViewModel: AGUserViewModel, onClose: () -> Unit) {
    val user by userViewModel.userInfo.collectAsState()
    val state by modifyPhoneViewModel.modificationState.collectAsState()
    val countdown by modifyPhoneViewModel.countdown.collectAsState()
    // remember keeps the typed text across recompositions, but a configuration change clears it.
    var phone by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    // Because LaunchedEffect is keyed on the state, onClose runs once for a given Success instead
    // of on every recomposition.
    if (state is ModificationState.Success) LaunchedEffect(state) { onClose() }
    Column(Modifier.padding(16.dp)) {
        Field(R.string.phone, user?.phone.orEmpty())
        Input(R.string.new_phone, phone) { phone = it }
        // The phone number goes to the view model as typed. While countdown is above 0 the button
        // is disabled and shows the seconds left, such as "42s".
        Button({ modifyPhoneViewModel.sendVerificationCode(phone, "86") }, enabled = countdown == 0) {
            Text(if (countdown > 0) "${countdown}s" else stringResource(R.string.send_code))
        }
        Input(R.string.verification_code, code) { code = it }
        // Submit needs only a non-empty code; the phone number is not checked here.
        Button({ modifyPhoneViewModel.modifyPhoneNumber(phone, code) }, enabled = code.isNotEmpty()) {
            Text(stringResource(R.string.submit))
        }
        // Only an error or a sent code shows a message; every other state shows nothing.
        when (val s = state) {
            is ModificationState.Error -> Text(stringResource(s.message))
            is ModificationState.CodeSent -> Text(stringResource(R.string.code_sent))
            else -> {}
        }
    }
}

/** The old password and the new one twice. */
@Composable
fun ChangePasswordScreen(viewModel: AGChangePasswordViewModel, context: Context) {
    val state by viewModel.state.collectAsState()
    var old by remember { mutableStateOf("") }
    var new by remember { mutableStateOf("") }
    var repeat by remember { mutableStateOf("") }
    // On success the toast shows, and the page closes only when context is an Activity; any other
    // context gets just the toast.
    if (state is ModificationState.Success) LaunchedEffect(state) {
        Toast.makeText(context, R.string.password_changed, Toast.LENGTH_SHORT).show()
        (context as? Activity)?.finish()
    }
    Column(Modifier.padding(16.dp)) {
        Input(R.string.old_password, old, password = true) { old = it }
        Input(R.string.new_password, new, password = true) { new = it }
        Input(R.string.repeat_password, repeat, password = true) { repeat = it }
        // The button is always enabled, and all three values go to changePassword as typed,
        // including empty ones.
        Button({ viewModel.changePassword(old, new, repeat) }) { Text(stringResource(R.string.submit)) }
        (state as? ModificationState.Error)?.let { Text(stringResource(it.message)) }
    }
}
