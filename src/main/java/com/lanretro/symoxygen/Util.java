/*
 * Converts between protobuf messages and header strings: challenges go protobuf, base64, then
 * URL-encoding, and come back in reverse order, while an ETag becomes a base64 range query.
 */
package com.lanretro.symoxygen;

import com.lanretro.oxygen.datastore.v2.messages.DataStoreV2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

class Util {
    public static String convertChallengeToHeader(DataStoreV2.ChallengeList challenge) throws UnsupportedEncodingException {
        return URLEncoder.encode(Base64Helper.encode(challenge.toByteArray()), "UTF-8");
    }

    /**
     * Wraps the ETag as fromRevision of a DatastoreRangeQuery; unlike the challenge header, the
     * result is not URL-encoded.
     */
    public static String convertETagToDataStoreRangeQueryHeader(String etag) {
        byte[] bytes = null;
        DataStoreV2.DatastoreRangeQuery.Builder builder = DataStoreV2.DatastoreRangeQuery.newBuilder();
        builder.setFromRevision(etag);
        bytes = builder.build().toByteArray();
        return Base64Helper.encode(bytes);
    }

    public static DataStoreV2.ChallengeList convertHeaderToChallenge(String challengeHeader) throws IOException {
        challengeHeader = URLDecoder.decode(challengeHeader, "UTF-8");
        // Line breaks are stripped after URL-decoding because Base64Helper.decode treats every
        // character as data, read in groups of four.
        challengeHeader = challengeHeader.replaceAll("\n", "");
        byte[] bytes = Base64Helper.decode(challengeHeader);
        DataStoreV2.ChallengeList challengeList = DataStoreV2.ChallengeList.parseFrom(bytes);
        return challengeList;
    }
}
