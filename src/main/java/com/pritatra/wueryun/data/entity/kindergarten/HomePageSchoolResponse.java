/*
 * Binds HttpResponse's type parameter to HomePageSchool, giving a concrete response class.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import com.pritatra.wueryun.data.entity.HttpResponse;

public class HomePageSchoolResponse extends HttpResponse<HomePageSchool> {
}
