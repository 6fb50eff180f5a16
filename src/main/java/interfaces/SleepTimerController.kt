/*
 * Starts and cancels a sleep timer given in minutes, and exposes its remaining time as observable
 * LiveData.
 */
package interfaces

import androidx.lifecycle.MutableLiveData

/**
 * The sleep timer: playback pauses when it ends.
 */
interface SleepTimerController {
    fun startSleepTimer(minutes: Int)

    fun cancelSleepTimer()

    /** Milliseconds left, updated every second while the timer runs. */
    fun getSleepTimerState(): MutableLiveData<Long>?

    fun openSleepTimer()
}
