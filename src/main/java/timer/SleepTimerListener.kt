/*
 * A single-method callback that takes the chosen number of minutes and can be written as a lambda.
 */
package timer

/**
 * A sleep timer preset was picked.
 */
fun interface SleepTimerListener {
    fun onMinutesSelected(minutes: Int)
}
