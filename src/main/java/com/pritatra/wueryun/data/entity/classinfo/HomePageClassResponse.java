package com.pritatra.wueryun.data.entity.classinfo;

import com.pritatra.wueryun.data.entity.HttpResponse;

/**
 * Body type comes from the generic HttpResponse base as HomePageClass.
 */
public class HomePageClassResponse extends HttpResponse<HomePageClass> {
}
