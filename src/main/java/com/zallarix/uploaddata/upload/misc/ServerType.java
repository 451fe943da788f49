/*
 * Reports which server environment applies. It computes the type once, caches it in sServerType,
 * and answers isInner, isOfficial and isOutTest from that cache. calculateServerType always
 * returns TYPE_OFFICIAL, so only isOfficial returns true.
 */
package com.zallarix.uploaddata.upload.misc;

public class ServerType {
    public static final int TYPE_OFFICIAL = 0;
    public static final int TYPE_OUT_TEST = 1;
    public static final int TYPE_INNER = 2;

    /**
     * Marks the cache as not yet computed.
     */
    private static final int TYPE_NOT_DEFINE = -1;

    private static int sServerType = TYPE_NOT_DEFINE;

    private static int getServerType() {
        if (sServerType == TYPE_NOT_DEFINE) {
            sServerType = calculateServerType();
        }

        return sServerType;

    }

    public static boolean isInner() {
        return getServerType() == TYPE_INNER;
    }

    public static boolean isOfficial() {
        return getServerType() == TYPE_OFFICIAL;
    }

    public static boolean isOutTest() {
        return getServerType() == TYPE_OUT_TEST;
    }

    private static int calculateServerType() {
        return TYPE_OFFICIAL;
    }
}
