package com.zallarix.monitor.core.util;

import com.zallarix.uploaddata.Utils.DyLog;

/**
 * The monitor's log calls: the upload SDK's DyLog under the name the monitor's files use.
 */
public class Log extends DyLog {
}
