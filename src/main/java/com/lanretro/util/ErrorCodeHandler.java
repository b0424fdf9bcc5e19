/*
 * Turns failure details into rows of the shared error table and reads them back for reporting.
 * setErrorPing builds a trace text and hands the details to Error.Builder. pingErrorMsg stores an
 * Error either as a new row or, when a matching row exists, as one more hit on that row.
 * getPingResult returns up to ten rows keyed by column name. ErrorDatabase.init must have run
 * first, since getInstance returns null until then.
 */
package com.lanretro.util;

import com.lanretro.util.ErrorDatabase.Column2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorCodeHandler {

    public static List<HashMap<String, String>> getPingResult() {
        // select orders by HITS descending, so these are the most frequent errors.
        List<Map<Column2, String>> errors = ErrorDatabase.getInstance().getErrorList(10);
        List<HashMap<String, String>> list = new ArrayList<>();
        for (Map<Column2, String> error : errors) {
            HashMap<String, String> map = new HashMap<>();
            for (Map.Entry<Column2,String> entry : error.entrySet()) {
                if (entry.getValue() != null) {
                    // Keys are enum names such as "A" or "HITS". Null columns are left out, so a
                    // map may hold fewer keys than Column2 has constants.
                    map.put(entry.getKey().name(), entry.getValue());
                }
            }
            list.add(map);
        }
        return list;
    }

    public static void pingErrorMsg(Error error) {
        Map<Column2,String> data = new HashMap<>();
        data.put(Column2.A, error.getServerComponent());
        data.put(Column2.B, error.getUrlString());
        data.put(Column2.C, error.getHTTPStatusCode());
        data.put(Column2.D, error.getDelegateClassName());
        data.put(Column2.E, error.getResponseHandlerMethodName());
        data.put(Column2.F, error.getApplicationLevelError());
        data.put(Column2.G, error.getDetailStatusCode());
        data.put(Column2.H, error.getApplicationErrorDescription());
        data.put(Column2.I, error.getExceptionTrace1());
        data.put(Column2.J, error.getExceptionTrace2());
        data.put(Column2.K, error.getExceptionTrace3());
        ErrorDatabase db = ErrorDatabase.getInstance();
        // Rows count as the same error when URL, delegate class, first trace and status code all
        // match, and two nulls match each other. On a repeat only the hit count changes; the other
        // fields are not written.
        int id = db.indexOfErrorRecord(error.getUrlString(),error.getDelegateClassName(),
                error.getExceptionTrace1(),error.getHTTPStatusCode());
        if (id == -1) {
            db.insertError(data);
        } else {
            db.updateError(id);
        }
    }

    public static  void setErrorPing(String delegateClassName, String serverComponent, String urlString,
                                     Integer httpStatusCode, Exception e) {
        // httpStatusCode is unboxed here, so it must not be null. The detail status is passed as
        // null.
        setErrorPing(delegateClassName, serverComponent, urlString, httpStatusCode.intValue(), null, e);

    }

    public static void setErrorPing(String delegateClassName, String serverComponent, String urlString,
                                    int httpStatusCode, Integer detailStatusCode, Exception e) {
        String exceptionTrackTrace = null;
        if (e == null) {
            // With no exception, the calling thread's own stack is recorded, so the row still
            // shows where the failure was reported.
            exceptionTrackTrace = Arrays.toString(Thread.currentThread().getStackTrace());
        } else {
            // A null message is concatenated as the text "null".
            String errorMessage = e.getMessage() + Arrays.toString(e.getStackTrace());
            exceptionTrackTrace = errorMessage;
        }
        new Error.Builder()
                .urlString(urlString)
                .httpStatusCode(httpStatusCode)
                .delegateClassName(delegateClassName)
                .detailStatusCode(detailStatusCode == null ? null : String.valueOf(detailStatusCode))
                .serverComponent(serverComponent)
                .exceptionTrace(exceptionTrackTrace)
                .buildAndPing();
    }
}
