/*
 * Holds one upload's metric strings; every string field starts as "", so categories the generator
 * did not select stay empty.
 */
package com.zallarix.monitor.core.object;

import java.io.Serializable;

/**
 *
 * des:上报数据-实时信息
 */
public class NormalInfo implements Serializable {
    public long time;
    public String cpuInfo = "";//伪装数据""
    public String memInfo = "";//伪装数据""
    public String fpsInfo = "";//伪装数据""
    public String netInfo = "";//伪装数据""
    public String powerInfo = "";//伪装数据""
    public String chargeInfo = "";//伪装数据""
    public String temperatrueInfo = "";
}
