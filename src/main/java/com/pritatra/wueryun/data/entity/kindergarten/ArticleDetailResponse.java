/*
 * Binds HttpResponse's type parameter to ArticleDetailInfo, giving a concrete response class.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import com.pritatra.wueryun.data.entity.HttpResponse;

public class ArticleDetailResponse extends HttpResponse<ArticleDetailInfo> {

}
