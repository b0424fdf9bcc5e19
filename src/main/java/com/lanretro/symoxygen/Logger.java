package com.lanretro.symoxygen;

/**
 * The purpose of this logger is to have a layer of abstraction.
 * All the logs will be written to this custom logger instead of being
 * dumped to the standard output.
 */
public interface Logger {

    /**
     * The standard implementation that is used when no custom logger is provided using,
     * <code>setLogger</code> method from {@linkplain  DatastoreClient}
     */
    Logger DEFAULT = new Logger() {
        // Writes everything to standard output; level is shown only as a prefix.
        @Override
        public void d(String message) {
            // String.format treats the message as an argument, so '%' in a message is printed as
            // is.
            System.out.println(String.format("[DEBUG] %s", message));
        }

        @Override
        public void e(String message) {
            System.out.println(String.format("[ERROR] %s", message));
        }

        @Override
        public void i(String message) {
            System.out.println(String.format("[INFO] %s", message));
        }

        @Override
        public void v(String message) {
            System.out.println(String.format("[VERBOSE] %s", message));
        }
    };

    /**
     * This method is called in place of the standard output, whenever the application wants to
     * log an error
     *
     * @param message the message
     */
    void e(String message);

    /**
     * This method is used to log information that may be helpful during development but not
     * required during production
     *
     * @param message the message
     */
    void d(String message);

    /**
     * This method is used to log an information up the console without taking a lot up space
     *
     * @param message the message
     */
    void i(String message);

    /**
     * This method is used for logging final information about the flows and is considered
     * very verbose.
     *
     * @param message the message
     */
    void v(String message);
}
