package com.norbelia.total.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.AppState
import app.Settings2
import helpers.AttrColors
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import prefs.PresetValues

/**
 * The app's themes: the accent colours of the music settings, kept in the same settings store.
 */
@HiltViewModel
class ThemeViewModel @Inject constructor(application: Application) : AndroidViewModel(application) {
    val themes: List<Int> = PresetValues.accentColors

    private val _current = MutableStateFlow(Settings2.getAccentColor(application))
    val current: StateFlow<Int> = _current

    /** Saves the colour and applies it to the music screen, which recreates itself with it. */
    fun choose(color: Int) {
        Settings2.setAccentColor(getApplication(), color)
        _current.value = color
        AttrColors.apply(AppState.mainActivity)
    }
}
