package com.zallarix.monitor.core.util;

import com.zallarix.uploaddata.Utils.MemorySampler;

/**
 * The monitor's memory reads: the upload SDK's MemorySampler under the name the monitor's files use.
 */
public class MemoryUtil extends MemorySampler {
}
