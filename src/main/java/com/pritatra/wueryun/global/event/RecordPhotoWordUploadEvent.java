/*
 * An empty type whose class alone identifies the event.
 */
package com.pritatra.wueryun.global.event;

public class RecordPhotoWordUploadEvent {
}
