/*
 * Holds one site's rating result: its id, rating type, optional location name and expiry time as
 * epoch milliseconds. A new instance starts as UNKNOWN with expiry 0, which isExpired already
 * treats as expired, so a result only stays valid after a lifetime in seconds is set.
 */
package com.lanretro.mobile.wrsc;

public class WRSClientResponse {

    /**
     * THRESHOLD_EXCCED is not a server code. WRSManager sets it when BrowserSetting refuses
     * another server call.
     */
    public enum RatingType {
        UNKNOWN,
        BAD,
        WARNING,
        GOOD,
        BUYSAFE,
        THRESHOLD_EXCCED
    }

    private String siteId;
    private RatingType ratingType;
    private long cacheExpire;
    private String location;

    public WRSClientResponse() {
        this(null);
    }

    public WRSClientResponse(String siteId) {
        this.ratingType = RatingType.UNKNOWN;
        this.cacheExpire = 0;
        this.siteId = siteId;
    }

    public WRSClientResponse(String siteId, RatingType type, int cacheExpire) {
        this.siteId = siteId;
        this.ratingType = type;
        // The lifetime is in seconds and is converted to an absolute time, so 300 gives the
        // current time plus 300000 ms.
        this.cacheExpire = System.currentTimeMillis() + (cacheExpire * 1000);
    }

    public long getCacheExpire() {
        return cacheExpire;
    }

    public String getLocation() {
        return location;
    }

    public RatingType getRatingType() {
        return ratingType;
    }

    public String getSiteId() {
        return siteId;
    }

    public boolean isExpired() {
        long curTime = System.currentTimeMillis();
        // Expired strictly after the stored time has passed, so expiry 0 is always expired.
        return ((cacheExpire < curTime) ? true : false);
    }

    public boolean isThresholdExceed() {
        return this.ratingType == RatingType.THRESHOLD_EXCCED ? true : false;
    }

    public void setCacheExpire(int cacheExpire) {
        this.cacheExpire = System.currentTimeMillis() + (cacheExpire * 1000);
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRatingType(RatingType ratingType) {
        this.ratingType = ratingType;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setThresholdExceed() {
        this.ratingType = RatingType.THRESHOLD_EXCCED;
    }

    /**
     * Only BAD blocks; WARNING, UNKNOWN and the threshold state do not.
     */
    public boolean shouldBlock() {
        return ratingType == RatingType.BAD;
    }
}
