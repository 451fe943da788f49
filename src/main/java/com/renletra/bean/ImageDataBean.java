package com.renletra.bean;

/**
 * 图片数据bean
 */
public class ImageDataBean {
    // 图片数据
    public byte[] data;
}
