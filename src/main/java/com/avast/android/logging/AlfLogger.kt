package com.avast.android.logging

/**
 * Log adapters for routing logs to non-standard destinations (remote endpoints, crash reporting, etc).
 */
interface AlfLogger {

    /**
     * Log levels with their associated logging letter
     */
    enum class Level(val logLetter: Char) {
        /**
         * The declaration order goes from least to most severe, so ordinal comparison can serve as
         * a threshold.
         */
        VERBOSE('V'),
        DEBUG('D'),
        INFO('I'),
        WARN('W'),
        ERROR('E'),
        ASSERT('A'),
        /**
         * Matches no real message; it serves as the level that suppresses everything.
         */
        NONE('N')
    }

    /**
     * Check if this logger is going to log such message. Used to avoid unnecessary string manipulation
     * of messages which will be never logged by any logger.
     */
    fun isGoingToLogMessage(messageLevel: Level, tag: String, t: Throwable?): Boolean

    /**
     * Sends a VERBOSE log message.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun v(tag: String, message: String?)

    /**
     * Sends a VERBOSE log message and log the exception.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param t An exception to log
     * @param message The message you would like logged.
     */
    fun v(tag: String, t: Throwable?, message: String?)

    /**
     * Send a DEBUG log message.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun d(tag: String, message: String?)

    /**
     * Send a DEBUG log message and log the exception.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param t An exception to log
     * @param message The message you would like logged.
     */
    fun d(tag: String, t: Throwable?, message: String?)

    /**
     * Send an INFO log message.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun i(tag: String, message: String?)

    /**
     * Send an INFO log message and log the exception.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param t An exception to log
     * @param message The message you would like logged.
     */
    fun i(tag: String, t: Throwable?, message: String?)

    /**
     * Send a WARN log message.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun w(tag: String, message: String?)

    /**
     * Send a WARN log message and log the exception.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param t An exception to log
     * @param message The message you would like logged.
     */
    fun w(tag: String, t: Throwable?, message: String?)

    /**
     * Send an ERROR log message.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun e(tag: String, message: String?)

    /**
     * Send a ERROR log message and log the exception.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param t An exception to log
     * @param message The message you would like logged.
     */
    fun e(tag: String, t: Throwable?, message: String?)

    /**
     * Send a ASSERT log message.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param message The message you would like logged.
     */
    fun wtf(tag: String, message: String?)

    /**
     * Send a ASSERT log message and log the exception.
     *
     * @param tag  used to identify the source of a log message.  It usually identifies
     * the class or activity where the log call occurs.
     * @param t An exception to log
     * @param message The message you would like logged.
     */
    fun wtf(tag: String, t: Throwable?, message: String?)

}
