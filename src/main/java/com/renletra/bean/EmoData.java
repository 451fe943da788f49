package com.renletra.bean;

/**
 * The emoticon table, one entry per index: its id (assets/emotion.zip holds its frames as
 * "<id>_<frame>.png"), each frame's duration in 33 ms ticks, its name (sent as "[name]") and the
 * frame the face panel shows. The set is a plain placeholder: each emoticon is two solid frames.
 */
public class EmoData {
    public static String[] EmotionIdList = { "1", "2", "3", "4" };

    public static int[][] EmotionDurations = { { 15, 15 }, { 15, 15 }, { 15, 15 }, { 15, 15 } };

    public static String[] EmotionNameList = { "微笑", "大笑", "哭", "生气" };

    public static int[] FristFrameIndex = { 0, 0, 0, 0 };
}
