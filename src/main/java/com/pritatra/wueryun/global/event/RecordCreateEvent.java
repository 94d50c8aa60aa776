/*
 * An empty class: only its type distinguishes this event.
 */
package com.pritatra.wueryun.global.event;

public class  RecordCreateEvent {
}
