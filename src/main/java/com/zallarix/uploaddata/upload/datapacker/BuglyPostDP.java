package com.zallarix.uploaddata.upload.datapacker;

import com.zallarix.uploaddata.upload.misc.structure.HashList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A log packet POSTed as JSON: the common fields plus two "key:value,..." parts.
 */
public abstract class BuglyPostDP extends DataPacker {
    private static final long serialVersionUID = 10001L;

    /**
     * Null gives no data, which the uploader refuses to send.
     */
    public abstract JSONObject getContent();

    @Override
    public String build() {
        JSONObject content = getContent();
        return content == null ? null : content.toString();
    }

    @Override
    public int getMethod() {
        return 1;
    }

    protected String genMap(HashList<String, String> map) {
        return genMap(map, true);
    }

    /**
     * key:value joined by ","; with shape, each value goes through shapeMapData ("&" becomes
     * "%26", null becomes ""), otherwise it is kept as it is (the "&"-joined monitor series).
     */
    protected String genMap(HashList<String, String> map, boolean shape) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; map != null && i < map.size(); i++) {
            String value = map.getByPosition(i);
            sb.append(i == 0 ? "" : ",").append(map.getKeyByPosition(i)).append(':')
                    .append(shape ? shapeMapData(value) : value);
        }
        return sb.toString();
    }

    protected String shapeMapData(String data) {
        return data == null ? "" : data.replace("&", "%26");
    }

    /**
     * The JSON body; ip is the address as text or as a long, as the caller has it.
     */
    protected JSONObject innerBuild(String ftime, String server, String logName, String logType,
                                    String udid, int uid, int roleId, Object ip,
                                    String baseCol, String statsCol) {
        JSONObject json = new JSONObject();
        try {
            json.put("ftime", ftime);
            json.put("server", server);
            json.put("logname", logName);
            json.put("log_type", logType);
            json.put("udid", udid);
            json.put("uid", uid);
            json.put("role_id", roleId);
            json.put("ip", ip);
            json.put("base_col", baseCol);
            json.put("stats_col", statsCol);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
