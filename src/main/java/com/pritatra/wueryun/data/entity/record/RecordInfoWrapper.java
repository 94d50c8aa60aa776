package com.pritatra.wueryun.data.entity.record;

/**
 * 档案基本信息.
 */
public class RecordInfoWrapper {
}
