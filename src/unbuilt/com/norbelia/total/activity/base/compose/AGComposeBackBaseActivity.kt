/*
 * Wraps each screen in AGBack, taking the title and actions from getBackTitle, and places the
 * subclass's ComposeBackContent inside. String titles are used as given, and resource titles are
 * resolved with getString on every composition.
 */
package com.norbelia.total.activity.base.compose

import androidx.compose.runtime.Composable
import com.norbelia.total.bean.BackTitle
import widget.AGBack

abstract class AGComposeBackBaseActivity : AGComposeBaseActivity() {

    abstract fun getBackTitle(): BackTitle

    @Composable
    override fun ComposeContent() {

        // getBackTitle is called again in each branch, so it should return the same kind of title
        // every time, or the cast fails.
        val backTitle = getBackTitle()

        when (backTitle) {
            is BackTitle.StringTitle -> {
                // Use string title directly
                val stringTitle = getBackTitle() as BackTitle.StringTitle
                AGBack(
                    title = stringTitle.value,
                    actions = stringTitle.actions,
                    content = {
                        ComposeBackContent()
                    },
                )
            }
            is BackTitle.ResourceTitle -> {
                // Resolve resource title with getString
                val resourceTitle = getBackTitle() as BackTitle.ResourceTitle
                val title = getString(resourceTitle.resId)
                AGBack(
                    title = title,
                    actions = resourceTitle.actions,
                    content = {
                        ComposeBackContent()
                    }
                )
            }
            else -> {
            }
        }

    }

    @Composable
    abstract fun ComposeBackContent()

}
