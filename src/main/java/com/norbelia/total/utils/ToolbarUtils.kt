package com.norbelia.total.utils

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

object ToolbarUtils {
    /** Makes the toolbar the page's action bar with the title and a back arrow that goes back. */
    fun setupToolbar(activity: AppCompatActivity, title: String, toolbar: Toolbar) {
        activity.setSupportActionBar(toolbar)
        activity.supportActionBar?.apply {
            this.title = title
            setDisplayHomeAsUpEnabled(true)
        }
        toolbar.setNavigationOnClickListener { activity.onBackPressedDispatcher.onBackPressed() }
    }
}
