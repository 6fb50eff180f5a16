/*
 * Fills the body of the back-titled screen with a full-width column: TopBanner first, then the
 * subclass's ComposeBannerContent below it, so subclasses supply only the part under the banner.
 */
package com.norbelia.total.activity.base.compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import widget.TopBanner

abstract class AGComposeBackBannerActivity : AGComposeBackBaseActivity(){

    @Composable
    override fun ComposeBackContent() {
        Column (
            modifier = Modifier
                .fillMaxWidth()
        ){
            TopBanner()
            ComposeBannerContent()
        }
    }

    @Composable
    abstract fun ComposeBannerContent()

}
