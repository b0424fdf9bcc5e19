package com.avast.android.logging

import com.avast.android.logging.AlfLogger.Level
import java.util.concurrent.CopyOnWriteArraySet

/**
 * This class wraps calls to logging methods so they can either be ignored or redirected to given [AlfLogger]
 */
open class Alf @JvmOverloads constructor(val tag: String = defaultLogTag) {

    /**
     * Uses the fully qualified class name, dots included, as the tag. The primary constructor's
     * init block validates it the same way as any other tag.
     */
    constructor(cls: Class<*>) : this(cls.name)

    companion object {

        // Stack index of the caller's frame when the throwable is created inside formatMessage.
        // Frame 0 is formatMessage, frame 1 is the public d/e/i/... method, and frame 2 is the
        // code that called it. A subclass that overrides a logging method and calls super adds one
        // frame per wrapper layer.
        const val DEFAULT_STACKTRACE_LOGGING_CALL_DEPTH = 2
        /**
         * Default log tag (when not specified).
         */
        @JvmStatic
        var defaultLogTag = "Alf"
            set(value) {
                // The setter validates before assigning, so a rejected tag leaves the previous
                // default in place. Instances already created keep the tag they captured at
                // construction.
                LoggingUtils.validateTag(value)
                field = value
            }

        /**
         * Prefix of log tag.
         */
        @JvmStatic
        var logTagPrefix: String? = null

        /**
         * Loggers this abstraction layer will be using.
         */
        private val loggerSet = CopyOnWriteArraySet<AlfLogger>()

        // This flag is process-wide and not volatile, so a change may not be seen at once by other
        // threads. It only affects the String/vararg overloads. The lambda overloads never call
        // formatMessage and never add call info.
        private var enableLoggingCallInfo: Boolean = false

        /**
         * Adds a [AlfLogger] to route logging calls.
         */
        @JvmStatic
        fun addLogger(logger: AlfLogger) {
            // A reference check only. Since coreLogger is private, outside callers cannot normally
            // reach it, but adding it would make every call recurse into itself without end.
            if (logger === coreLogger) {
                throw IllegalArgumentException("Cannot add coreLogger into itself.")
            }

            // The set ignores a logger that equals one already present, so the same logger is
            // never called twice per message.
            loggerSet.add(logger)
        }

        /**
         * Sets call log info.
         * If true, precise logging call info - class name, method name and line number - are logged too.
         */
        @JvmStatic
        fun setEnableLoggingCallInfo(enable: Boolean) {
            enableLoggingCallInfo = enable
        }

        /**
         * Gets a copy of all registered loggers.
         */
        @JvmStatic
        val loggers: Set<AlfLogger>
            get() = HashSet(loggerSet)

        /**
         * Remove all loggers.
         */
        @JvmStatic
        fun removeAllLoggers() {
            loggerSet.clear()
        }

        /**
         * Removes given [logger].
         *
         * @throws IllegalArgumentException If given [logger] is not contained in the set of registered loggers.
         */
        @JvmStatic
        fun removeLogger(logger: AlfLogger?) {
            // Removing a null or unregistered logger throws rather than being ignored silently.
            if (!loggerSet.remove(logger)) {
                throw IllegalArgumentException("Cannot removeLogger tree which was not added: $logger")
            }
        }

        /**
         * Core [AlfLogger] delegating to all registered loggers.
         */
        private val coreLogger = object : AlfLogger {

            // Iterating a CopyOnWriteArraySet walks a snapshot. Loggers added or removed during
            // dispatch, even from another thread, take effect from the next message on. An
            // exception thrown by one logger stops delivery to the loggers after it.
            override fun d(tag: String, message: String?) {
                loggerSet.forEach { it.d(tag, message) }
            }

            override fun e(tag: String, message: String?) {
                loggerSet.forEach { it.e(tag, message) }
            }

            override fun i(tag: String, message: String?) {
                loggerSet.forEach { it.i(tag, message) }
            }

            // True if any one registered logger wants the message, so all loggers share a single
            // gate. With no loggers registered this is false, and the lambda overloads skip
            // building the message entirely.
            override fun isGoingToLogMessage(messageLevel: Level, tag: String, t: Throwable?): Boolean {
                return loggerSet.any { it.isGoingToLogMessage(messageLevel, tag, t) }
            }

            override fun v(tag: String, message: String?) {
                loggerSet.forEach { it.v(tag, message) }
            }

            override fun w(tag: String, message: String?) {
                loggerSet.forEach { it.w(tag, message) }
            }

            override fun wtf(tag: String, message: String?) {
                loggerSet.forEach { it.wtf(tag, message) }
            }

            override fun d(tag: String, t: Throwable?, message: String?) {
                loggerSet.forEach { it.d(tag, t, message) }
            }

            override fun e(tag: String, t: Throwable?, message: String?) {
                loggerSet.forEach { it.e(tag, t, message) }
            }

            override fun i(tag: String, t: Throwable?, message: String?) {
                loggerSet.forEach { it.i(tag, t, message) }
            }

            override fun v(tag: String, t: Throwable?, message: String?) {
                loggerSet.forEach { it.v(tag, t, message) }
            }

            override fun w(tag: String, t: Throwable?, message: String?) {
                loggerSet.forEach { it.w(tag, t, message) }
            }

            override fun wtf(tag: String, t: Throwable?, message: String?) {
                loggerSet.forEach { it.wtf(tag, t, message) }
            }
        }
    }

    /**
     * Formatting always happens, even when no logger would emit the message. Callers who need to
     * avoid that cost use the lambda overloads. With no args the message is passed through as-is,
     * so a stray '%' is safe. With args, a bad specifier throws from String.format at the call
     * site.
     */
    private fun formatMessage(message: String, vararg args: Any?): String {
        val finalMessage = if (args.isNotEmpty()) message.format(*args) else message
        // Capturing a stack trace on every call is expensive, which is why the capture sits behind
        // this flag.
        return if (enableLoggingCallInfo) {
            // Example: a call from line 42 of com.example.Foo.bar produces "Foo.bar:42:
            // <message>".
            parseLoggingCallInfo(Exception()) + ": " + finalMessage
        } else {
            finalMessage
        }
    }

    /**
     * The prefix is read fresh on every call, so changing logTagPrefix affects existing instances
     * right away. A tag validated at construction can grow past its checked form once a prefix is
     * added.
     */
    private fun buildLogTag(): String {
        val prefix = logTagPrefix
        return if (prefix != null) {
            prefix + tag
        } else {
            tag
        }
    }

    /**
     * Sends a DEBUG log message.
     *
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun d(message: String, vararg args: Any?) {
        coreLogger.d(buildLogTag(), formatMessage(message, *args))
    }

    /**
     * Sends a ERROR log message.
     *
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun e(message: String, vararg args: Any?) {
        coreLogger.e(buildLogTag(), formatMessage(message, *args))
    }

    /**
     * Sends an INFO log message.
     *
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun i(message: String, vararg args: Any?) {
        coreLogger.i(buildLogTag(), formatMessage(message, *args))
    }

    /**
     * Sends a VERBOSE log message.
     *
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun v(message: String, vararg args: Any?) {
        coreLogger.v(buildLogTag(), formatMessage(message, *args))
    }

    /**
     * Sends a WARNING log message.
     *
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun w(message: String, vararg args: Any?) {
        coreLogger.w(buildLogTag(), formatMessage(message, *args))
    }

    /**
     * Sends a ASSERT log message.
     *
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun wtf(message: String, vararg args: Any?) {
        coreLogger.wtf(buildLogTag(), formatMessage(message, *args))
    }

    /**
     * Returns "Class.method:line" of the logging call, or an empty string when the depth is out of range.
     */
    open fun parseLoggingCallInfo(ex: Throwable): String {
        // Some JVMs may omit stack frames, so the array can be shorter than expected. In that case
        // the range check below returns "" instead of throwing.
        val stackTrace = ex.stackTrace ?: return ""
        return if (loggingCallDepth < stackTrace.size) {
            var callingClassName = stackTrace[loggingCallDepth].className
            // Adding 1 turns the index into the start of the simple name. With no dot, lastIndexOf
            // gives -1, the start becomes 0, and the whole name is kept. Example: "a.b.Foo" gives
            // 4, leaving "Foo".
            val lastIndexOfDotForClassName = callingClassName.lastIndexOf('.') + 1
            // Guards against a name that ends in '.', where substring would return an empty
            // string.
            if (callingClassName.length > lastIndexOfDotForClassName) {
                callingClassName = callingClassName.substring(lastIndexOfDotForClassName)
            }
            val callingMethodName = stackTrace[loggingCallDepth].methodName
            val callingLineNumber = stackTrace[loggingCallDepth].lineNumber
            "$callingClassName.$callingMethodName:$callingLineNumber"
        } else {
            ""
        }
    }

    /**
     * This runs after construction, so both the primary and the Class-based constructors reject an
     * invalid tag by throwing.
     */
    init {
        LoggingUtils.validateTag(tag)
    }

    /**
     * Each instance has its own depth, unlike the shared enableLoggingCallInfo flag.
     */
    private var loggingCallDepth = DEFAULT_STACKTRACE_LOGGING_CALL_DEPTH

    /**
     * Sets custom stack trace logging call depth when logging call info is enabled
     * [DEFAULT_STACKTRACE_LOGGING_CALL_DEPTH] by default
     *
     * @param customStackTraceLoggingCallDepth the actual desired [Throwable.getStackTrace] depth
     *              from where the logging call originates from
     * @throws IllegalArgumentException if customStackTraceLoggingCallDepth
     *              is smaller than [DEFAULT_STACKTRACE_LOGGING_CALL_DEPTH]
     */
    open fun setCustomStackTraceLoggingCallDepth(customStackTraceLoggingCallDepth: Int) {
        // A depth below the default would point at a frame inside Alf itself, not at the caller.
        if (customStackTraceLoggingCallDepth < DEFAULT_STACKTRACE_LOGGING_CALL_DEPTH) {
            throw IllegalArgumentException("customStackTraceLoggingCallDepth can't be smaller than $DEFAULT_STACKTRACE_LOGGING_CALL_DEPTH")
        } else {
            loggingCallDepth = customStackTraceLoggingCallDepth
        }
    }

    /**
     * Sends a DEBUG log message.
     *
     * @param message the actual message to be logged.
     */
    open fun d(message: () -> String?) {
        // The tag is built twice, once for the gate and once for the call, so a prefix changed
        // between the two is possible. The lambda runs only after the gate passes, and a null
        // result is forwarded to the loggers unchanged.
        if (coreLogger.isGoingToLogMessage(Level.DEBUG, buildLogTag(), null)) {
            coreLogger.d(buildLogTag(), message())
        }
    }

    /**
     * Sends an ERROR log message.
     *
     * @param message the actual message to be logged.
     */
    open fun e(message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.ERROR, buildLogTag(), null)) {
            coreLogger.e(buildLogTag(), message())
        }
    }

    /**
     * Sends an INFO log message.
     *
     * @param message the actual message to be logged.
     */
    open fun i(message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.INFO, buildLogTag(), null)) {
            coreLogger.i(buildLogTag(), message())
        }
    }

    /**
     * Sends a VERBOSE log message.
     *
     * @param message the actual message to be logged.
     */
    open fun v(message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.VERBOSE, buildLogTag(), null)) {
            coreLogger.v(buildLogTag(), message())
        }
    }

    /**
     * Sends a WARNING log message.
     *
     * @param message the actual message to be logged.
     */
    open fun w(message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.WARN, buildLogTag(), null)) {
            coreLogger.w(buildLogTag(), message())
        }
    }

    /**
     * Sends a WHAT a TERRIBLE FAILURE
     *
     * @param message the actual message to be logged.
     */
    open fun wtf(message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.ASSERT, buildLogTag(), null)) {
            coreLogger.wtf(buildLogTag(), message())
        }
    }

    /**
     * Sends a DEBUG log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun d(t: Throwable?, message: String, vararg args: Any?) {
        coreLogger.d(buildLogTag(), t, formatMessage(message, *args))
    }

    /**
     * Sends a ERROR log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun e(t: Throwable?, message: String, vararg args: Any?) {
        coreLogger.e(buildLogTag(), t, formatMessage(message, *args))
    }

    /**
     * Sends an INFO log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun i(t: Throwable?, message: String, vararg args: Any?) {
        coreLogger.i(buildLogTag(), t, formatMessage(message, *args))
    }

    /**
     * Sends a VERBOSE log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun v(t: Throwable?, message: String, vararg args: Any?) {
        coreLogger.v(buildLogTag(), t, formatMessage(message, *args))
    }

    /**
     * Sends a WARNING log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun w(t: Throwable?, message: String, vararg args: Any?) {
        coreLogger.w(buildLogTag(), t, formatMessage(message, *args))
    }

    /**
     * Sends a ASSERT log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged. The message can contain format specifiers
     * as defined by [java.util.Formatter.format].
     * @param args    optional arguments which provide data referenced by the format specifiers in the message parameter.
     */
    open fun wtf(t: Throwable?, message: String, vararg args: Any?) {
        coreLogger.wtf(buildLogTag(), t, formatMessage(message, *args))
    }

    /**
     * Sends a DEBUG log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged.
     */
    open fun d(t: Throwable?, message: () -> String?) {
        // The throwable is passed to the gate, so loggers can decide based on whether an exception
        // is attached.
        if (coreLogger.isGoingToLogMessage(Level.DEBUG, buildLogTag(), t)) {
            coreLogger.d(buildLogTag(), t, message())
        }
    }

    /**
     * Sends a ERROR log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged.
     */
    open fun e(t: Throwable?, message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.ERROR, buildLogTag(), t)) {
            coreLogger.e(buildLogTag(), t, message())
        }
    }

    /**
     * Sends an INFO log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged.
     */
    open fun i(t: Throwable?, message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.INFO, buildLogTag(), t)) {
            coreLogger.i(buildLogTag(), t, message())
        }
    }

    /**
     * Sends a VERBOSE log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged.
     */
    open fun v(t: Throwable?, message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.VERBOSE, buildLogTag(), t)) {
            coreLogger.v(buildLogTag(), t, message())
        }
    }

    /**
     * Sends a WARNING log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged.
     */
    open fun w(t: Throwable?, message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.WARN, buildLogTag(), t)) {
            coreLogger.w(buildLogTag(), t, message())
        }
    }

    /**
     * Sends a ASSERT log message and log the exception.
     *
     * @param t       An exception to log.
     * @param message the actual message to be logged.
     */
    open fun wtf(t: Throwable?, message: () -> String?) {
        if (coreLogger.isGoingToLogMessage(Level.ASSERT, buildLogTag(), t)) {
            coreLogger.wtf(buildLogTag(), t, message())
        }
    }
}
