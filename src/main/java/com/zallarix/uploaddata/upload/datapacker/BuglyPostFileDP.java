package com.zallarix.uploaddata.upload.datapacker;

/**
 * A file POSTed as it is; build() gives the query string that describes it.
 */
public abstract class BuglyPostFileDP extends DataPacker {
    private static final long serialVersionUID = 10002L;

    private final String mFilePath;

    protected BuglyPostFileDP(String filePath) {
        mFilePath = filePath;
    }

    public String getFilePath() {
        return mFilePath;
    }

    /**
     * "?name=value&..." ("&..." when the target already has a query), values as they are: the
     * caller escapes "&" itself.
     */
    protected String innerBuild(Object... nameValuePairs) {
        String target = getTargetAddress();
        return (target != null && target.contains("?") ? "&" : "?") + joinPairs(nameValuePairs, false);
    }
}
