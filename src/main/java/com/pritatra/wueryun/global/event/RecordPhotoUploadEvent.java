/*
 * Has no fields, so only its type carries meaning.
 */
package com.pritatra.wueryun.global.event;

public class RecordPhotoUploadEvent {
}
