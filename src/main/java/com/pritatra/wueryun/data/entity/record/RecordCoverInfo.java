package com.pritatra.wueryun.data.entity.record;

/**
 * 档案封面信息.
 */
public class RecordCoverInfo {
}
