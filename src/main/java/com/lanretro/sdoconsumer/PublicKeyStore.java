package com.lanretro.sdoconsumer;

/**
 * Class responsible for providing a public key from a table of keys, by requested content
 * specific date
 */

class PublicKeyStore {

    private String[][] keyTable = {{
            // Key Date
            "20170521",
            // Public Key
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA7yyWYioYWpatPvDwFh2x\n" +
                    "2J/zTXudcmw/vVUM8hr//V8nRsWQPqbCOsuqVX/CoOaBGDQhAy5Sv4jeNKECTrP3\n" +
                    "5qjN6fIvfVG+fh99Zol9Fi3I5X9C3w9JdrULG3BKvaNYwJ3eO0zlPe0uMpryHNBe\n" +
                    "lopguzSGZkAldkH2+cd3AMrM/Slw0ca/+R1kPabk6Da9SSqVMSlgeUEjHAOPk+sg\n" +
                    "K5OcMDiz48YGpfPYlU7Ol0hRFmeJWav8v5kKPaXjGE0OQPlqUenmsYi2j/LwCBH2\n" +
                    "mtEeHoVNlUlERvJnxYMJM78FmBol0SmF31KmqEYSJp2ilsUO3xvXjsfSB3OYfKv0\n" +
                    "HwIDAQAB"
    }
    };

    //    String (YYYYMMDD) to identify version of public key
    String getDateIdentifier() {
        // Only row 0 is used. It identifies to the admin app which key it should sign with.
        return keyTable[0][0];
    }

    //    String containing the Base64 encoded public key matching the date
    String getEncodedPublicKey() {
        // Must stay paired with the date in the same row, because the request announces that date.
        return keyTable[0][1];
    }

}
