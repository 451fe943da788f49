/*
 * Holds the labels that describe one test run (scene, group, device, app and version strings) for
 * performance data sent to a web test backend.
 */
package com.zallarix.monitor.core.object;

/**
 *
 * des:实时性能数据接入WEB端测试数据项的实体类
 */
public class QAUploadDataInfo {
    public String scene;//场景名，相当于测试项区分场景的特殊标记
    public String groupKey;//版本类型 如：会后、会前，或者自定义标签 group_1、group_2....
    public String testTag;//测试人员自定义标记
    public String appName;//项目名
    public String serial;//设备SN码
    public String deviceInfo;//设备名
    public String appVersion;//项目版本号
    public String engineVersion;//引擎版本号
    public boolean isCompeting;//是否有后台竞争软件在互相竞争系统资源
    public String packageVersion; //包版本号
    public String scriptVersion; //脚本版本号

    /**
     * Parameters are in the same order as the fields. Most of them are Strings, so swapping two
     * arguments still compiles and stores the values in the wrong fields, with no error.
     */
    public QAUploadDataInfo(String scene, String groupKey, String testTag, String appName, String serial, String deviceInfo, String appVersion, String engineVersion, boolean isCompeting,String packageVersion,String scriptVersion) {
        this.scene = scene;
        this.groupKey = groupKey;
        this.testTag = testTag;
        this.appName = appName;
        this.serial = serial;
        this.deviceInfo = deviceInfo;
        this.appVersion = appVersion;
        this.engineVersion = engineVersion;
        this.isCompeting = isCompeting;
        this.packageVersion = packageVersion;
        this.scriptVersion = scriptVersion;
    }
}
