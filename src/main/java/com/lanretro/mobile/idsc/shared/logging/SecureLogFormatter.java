package com.lanretro.mobile.idsc.shared.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each log record as one line of hex cipher text (HexAesCipher with SecureLogger2's seed),
 * the form SecureLogger2.getPlainTextLogData reads back line by line.
 */
public class SecureLogFormatter extends Formatter {

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    @Override
    public String format(LogRecord record) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(record.getMillis()));
        String plain = time + " " + record.getLevel() + " " + record.getSourceClassName() + "."
                + record.getSourceMethodName() + ": " + formatMessage(record);
        try {
            return HexAesCipher.encrypt(SecureLogger2.logCipherSeed, plain) + LINE_SEPARATOR;
        } catch (Exception e) {
            // A record that cannot be enciphered is left out of the file.
            return "";
        }
    }
}
