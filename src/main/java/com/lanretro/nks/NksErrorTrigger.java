/*
 * Turns a key-service error reply, an HTTP status plus a service error code, into a thrown
 * exception. tiggerException walks a fixed table of ErrorMapper rows in order and throws the
 * exception class of the first row whose status and code both match, with a message of the form
 * status:code:text. Pairs not in the table are logged and raised as IOException, so the method
 * never returns normally. The same code can appear under different statuses, as 1000 does under
 * 400 and 500, which is why both numbers must match.
 */
package com.lanretro.nks;

import com.lanretro.idsc.exception.AccountNotExistException;
import com.lanretro.idsc.exception.AuthExpireException;
import com.lanretro.idsc.exception.NAGUIDMismatchException;
import com.lanretro.idsc.exception.PINInCorrectException;
import com.lanretro.idsc.exception.RatingThresholdException;
import com.lanretro.idsc.exception.ServerSideException;

import io.sentry.android.core.SentryLogcatAdapter;

import java.io.IOException;

enum NksErrorTrigger {
    /**
     * The single constant carries no state; all behaviour is static.
     */
    INSTANCE;
    private static final String DELIMITER = ":";
    private static final String UN_KNOWN_EXCEPTION = "UnKnownException";
    private static final String TAG = NksErrorTrigger.class.getSimpleName();
    /**
     * Each status/code pair appears once in these eleven rows. Example: 404 with 1008 yields
     * AccountNotExistException with message "404:1008:PinEntry is not found in database".
     */
    static private ErrorMapper[] errorMapper = new ErrorMapper[]{
            new ErrorMapper(400, 1004, "Parameter should follow the configured length", IllegalArgumentException.class),
            new ErrorMapper(400, 1000, "UnknownHostException: Error wile decoding client IP address", IllegalArgumentException.class),
            new ErrorMapper(400, 1010, "Header:User-Agent should not be empty", IllegalArgumentException.class),
            new ErrorMapper(401, 1002, "Header:Authorization should not be empty ", AuthExpireException.class),
            new ErrorMapper(401, 1003, "SSO token we parse is invalid", AuthExpireException.class),
            new ErrorMapper(403, 1007, "Authorization gets failed, either in ST or PinCookie is not valid", NAGUIDMismatchException.class),
            new ErrorMapper(403, 1009, "Stored lookupKey and request lookupKey does not match", PINInCorrectException.class),
            new ErrorMapper(403, 1011, "Unauthorized attempt: token is required to create new entries", NAGUIDMismatchException.class),
            new ErrorMapper(404, 1008, "PinEntry is not found in database", AccountNotExistException.class),
            new ErrorMapper(503, 1001, "Rate limited by Norton Key Service", RatingThresholdException.class),
            new ErrorMapper(500, 1000, "Error while adding data in database", ServerSideException.class)
    };
    public static void tiggerException(int httpStatus, int errocode)
            throws AuthExpireException, NAGUIDMismatchException, PINInCorrectException,
            AccountNotExistException, RatingThresholdException, ServerSideException, IOException   {
            for (ErrorMapper error: errorMapper) {
                if (error.equalCode(httpStatus, errocode)) {
                    // The message is built only for a matching row, from the raw numbers and the
                    // row's text.
                    String message = new StringBuilder(String.valueOf(httpStatus)).append(DELIMITER)
                            .append(String.valueOf(errocode)).append(DELIMITER)
                            .append(error.getErrorMessage()).toString();
                    // Classes are compared by identity; a row whose class is not one of the seven
                    // below would throw nothing and the scan would move on.
                    // IllegalArgumentException is unchecked, so it escapes without being declared.
                    if (error.getException() == IllegalArgumentException.class) {
                        throw new IllegalArgumentException(message);
                    } else if (error.getException() == AuthExpireException.class){
                        throw new AuthExpireException(message);
                    } else if (error.getException() == NAGUIDMismatchException.class) {
                        throw new NAGUIDMismatchException(message);
                    } else if (error.getException() == PINInCorrectException.class) {
                        throw new PINInCorrectException(message);
                    } else if (error.getException() == AccountNotExistException.class) {
                        throw new AccountNotExistException(message);
                    } else if (error.getException() == RatingThresholdException.class) {
                        throw new RatingThresholdException(message);
                    } else if (error.getException() == ServerSideException.class) {
                        throw new ServerSideException(message);
                    }
                }
            }
            // Reached only when no row matched, e.g. 502 with 1000 gives IOException with message
            // "502:1000:UnKnownException".
            String message = new StringBuilder(String.valueOf(httpStatus)).append(DELIMITER)
                    .append(String.valueOf(errocode)).append(DELIMITER)
                    .append(UN_KNOWN_EXCEPTION).toString();
            SentryLogcatAdapter.e(TAG, message);
            throw new IOException(message);
    }
}
