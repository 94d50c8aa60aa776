/*
 * Holds no data; the class itself is the whole signal.
 */
package com.pritatra.wueryun.global.event;

public class RecordUpdateEvent {
}
