/*
 * Decodes images for ImageLoader by passing all work to BaseImageDecoder; the only choice made
 * here is whether it logs.
 */
package com.pritatra.wueryun.global;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;

/**
 * ImageLoader 使用的图片解码器
 */
public class CustomImageDecoder extends BaseImageDecoder {

    public CustomImageDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
}
