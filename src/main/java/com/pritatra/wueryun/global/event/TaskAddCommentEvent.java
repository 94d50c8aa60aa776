/*
 * Has no fields, so only its type distinguishes it.
 */
package com.pritatra.wueryun.global.event;

public class TaskAddCommentEvent {
}
