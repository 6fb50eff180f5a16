/*
 * Supplies the activity's defaultViewModelProviderFactory to a ViewModelLazy, read anew each time
 * it is invoked.
 */
package com.norbelia.total.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
