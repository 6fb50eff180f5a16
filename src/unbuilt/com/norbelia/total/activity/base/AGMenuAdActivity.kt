/*
 * Hands creating, preparing and handling the options menu to AdMenuHelper on top of
 * AGMainActivity.
 */
package com.norbelia.total.activity.base

import admenu.AdMenuHelper
import android.view.Menu
import android.view.MenuItem

open class AGMenuAdActivity : AGMainActivity() {

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        AdMenuHelper.createOptionsMenu(this, menu)
        // Returning true displays the items AdMenuHelper added.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        AdMenuHelper.onOptionsItemSelected(item, this)
        // Returning false lets normal menu handling go on after AdMenuHelper has seen the item.
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        AdMenuHelper.prepareOptionsMenu(menu)
        return true
    }

}
