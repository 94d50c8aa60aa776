/*
 * Binds the generic HttpResponse type to a PicCommentSet payload and adds nothing else.
 */
package com.pritatra.wueryun.data.entity.classinfo;

import com.pritatra.wueryun.data.entity.HttpResponse;

public class PicCommentSetResponse extends HttpResponse<PicCommentSet> {
}
