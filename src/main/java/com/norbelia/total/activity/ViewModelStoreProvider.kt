/*
 * Returns the activity's ViewModelStore on each call, making the activity the owner of the
 * feedback view model.
 */
package com.norbelia.total.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
