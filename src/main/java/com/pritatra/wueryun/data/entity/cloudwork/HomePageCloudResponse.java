/*
 * Binds the generic HttpResponse type to a HomePageCloud payload and adds nothing else.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

import com.pritatra.wueryun.data.entity.HttpResponse;

public class HomePageCloudResponse extends HttpResponse<HomePageCloud> {
}
