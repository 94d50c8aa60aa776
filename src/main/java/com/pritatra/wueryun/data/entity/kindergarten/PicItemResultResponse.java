/*
 * Binds HttpResponse's type parameter to PicItemResult, giving a concrete response class.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import com.pritatra.wueryun.data.entity.HttpResponse;

public class PicItemResultResponse extends HttpResponse<PicItemResult> {

}
