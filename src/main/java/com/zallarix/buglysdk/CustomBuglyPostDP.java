/*
 * BuglyPostDP subclass whose overrides return an empty address suffix and null for address,
 * content and id.
 */
package com.zallarix.buglysdk;

import com.zallarix.uploaddata.upload.datapacker.BuglyPostDP;

import org.json.JSONObject;

public class CustomBuglyPostDP extends BuglyPostDP {
    @Override
    public String getTargetAddressSuffix() {
        return "";
    }

    @Override
    public String getTargetAddress() {
        return null;
    }

    @Override
    public JSONObject getContent() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }
}
