/*
 * Each record becomes date, time, level and formatted message, and that text is then encrypted and
 * ended with the line separator.
 */
package com.lanretro.mobile.idsc.shared.logging;

import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Writes each log record as one line of hex cipher text (HexAesCipher with SecureLogger2's cipher
 * seed), the form SecureLogger2 reads back line by line.
 */
public class SecureLogFormatter extends Formatter {

    @Override
    public String format(LogRecord record) {
        // %1$tF %1$tT prints the record's time as yyyy-MM-dd HH:mm:ss in the default time zone.
        String line = String.format("%1$tF %1$tT %2$s %3$s", new Date(record.getMillis()), record.getLevel(),
                formatMessage(record));
        try {
            return HexAesCipher.encrypt(SecureLogger2.logCipherSeed, line) + System.lineSeparator();
        } catch (Exception e) {
            // A record that fails to encrypt is dropped: the empty string writes nothing, so no
            // plain text reaches the file.
            return "";
        }
    }
}
