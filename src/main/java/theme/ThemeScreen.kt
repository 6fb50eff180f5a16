/*
 * Lists every theme colour as a row with a radio button, a round swatch and the colour resource's
 * name, and marks the one equal to the view model's current value. A tap on the row or on its
 * radio button calls choose with that resource id, and the screen redraws when current emits the
 * new one.
 */
package theme

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.norbelia.total.viewmodel.ThemeViewModel

/** The themes, each a colour swatch and its name; the current one is marked, a tap chooses. */
@Composable
fun ThemeScreen(themeViewModel: ThemeViewModel, activity: Activity) {
    val current by themeViewModel.current.collectAsState()
    Column(Modifier.padding(16.dp)) {
        // themes holds colour resource ids. Each id serves as the row's identity, the source of
        // its label and its swatch colour.
        themeViewModel.themes.forEach { color ->
            val name = activity.resources.getResourceEntryName(color)
            Row(Modifier.fillMaxWidth().clickable { themeViewModel.choose(color) }.padding(8.dp),
                verticalAlignment = Alignment.CenterVertically) {
                RadioButton(color == current, { themeViewModel.choose(color) })
                Spacer(Modifier.size(32.dp).background(Color(activity.getColor(color)), CircleShape))
                Text(name, Modifier.padding(start = 12.dp))
            }
        }
    }
}
