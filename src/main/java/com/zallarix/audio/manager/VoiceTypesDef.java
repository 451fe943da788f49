package com.zallarix.audio.manager;

/**
 * Result codes, control-parameter codes and event values shared by the voice engine, its service
 * and the two game facades. 0 is success; errors are negative. The control codes stay clear of
 * AudioClient's own 10002-10005, which reach the same native setCtrlParam.
 */
public class VoiceTypesDef {

    public static final int API_RES_OK = 0;
    public static final int API_RES_OTHER_ERR = -1;
    public static final int API_RES_PARAM_INVALID = -2;

    /** Value "听筒", "扬声器", "耳机" or a Bluetooth device name: the audio route. */
    public static final int API_PARAM_AUDIO_DEVICE = 1001;
    public static final int API_PARAM_VOICE_CHANGE_MODE = 1002;
    /** Value "uid mode param". */
    public static final int API_PARAM_USER_PLAY_DELAY = 1003;
    /** Value "uid mode param". */
    public static final int API_PARAM_CODEC_RESET = 1004;
    /** Asked with "channel uid"; the reply is decimal text. */
    public static final int API_PARAM_PLAY_TIMESTAMP = 1005;
    /** Asked with "channel"; the reply is "" or a PACKET_STATUS value. */
    public static final int API_PARAM_AUDIOPKT_STATE = 1006;
    /** Asked with "channel"; the reply is "" or a HEARTBEAT_STATUS value. */
    public static final int API_PARAM_HEARTBEAT_STATE = 1007;
    public static final int API_PARAM_BUILD_VERSION = 1008;

    public enum VOICE_API_RES {
        API_RES_OK(0),
        API_RES_LOG_DIR_INVALID(-4),
        API_RES_AUDIO_TASK_EXISTED(-5);

        private final int value;

        VOICE_API_RES(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum DEVICE_STATUS {
        DEVICE_STATUS_UNKNOWN(0),
        DEVICE_PLUG_IN(1),
        DEVICE_PLUG_OUT(2);

        private final int value;

        DEVICE_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static DEVICE_STATUS compareValue(int value) {
            for (DEVICE_STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return DEVICE_STATUS_UNKNOWN;
        }
    }

    public enum DEVICE_TYPE {
        DEVICE_BUILTIN_RECEIVER(0),
        DEVICE_BUILTIN_SPEAKER(1),
        DEVICE_HEADSET(2),
        DEVICE_BLUETOOTH_HFP(3);

        private final int value;

        DEVICE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum AUTH_RESULT {
        AUTH_UNKNOWN(-1),
        AUTH_SUCCESS(0),
        AUTH_FAIL(1),
        AUTH_OVERTIME(2);

        private final int value;

        AUTH_RESULT(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AUTH_RESULT compareValue(int value) {
            for (AUTH_RESULT result : values()) {
                if (result.value == value) {
                    return result;
                }
            }
            return AUTH_UNKNOWN;
        }
    }

    public enum HEARTBEAT_STATUS {
        HEARTBEAT_UNKNOWN(-1),
        HEARTBEAT_NORMAL(0),
        HEARTBEAT_OVERTIME(1);

        private final int value;

        HEARTBEAT_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static HEARTBEAT_STATUS compareValue(int value) {
            for (HEARTBEAT_STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return HEARTBEAT_UNKNOWN;
        }
    }

    public enum PACKET_STATUS {
        PACKET_RX_UNKNOWN(-1),
        PACKET_RX_FIRST(0),
        PACKET_RX_TIMEOUT(1);

        private final int value;

        PACKET_STATUS(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static PACKET_STATUS compareValue(int value) {
            for (PACKET_STATUS status : values()) {
                if (status.value == value) {
                    return status;
                }
            }
            return PACKET_RX_UNKNOWN;
        }
    }

    public enum LOADTASK_ERROR_CODE {
        LOADTASK_OK(0),
        LOADTASK_OTHER(1),
        LOADTASK_HTTP_REPLYCODE(2);

        private final int value;

        LOADTASK_ERROR_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
