package com.pritatra.wueryun.util;

/**
 * 按字节限制输入长度（目前只作为字段类型引用）
 */
public class ByteLimitWatcher {
}
