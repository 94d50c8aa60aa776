/*
 * Typed HttpResponse whose payload type is HomePageInformation. It adds no members.
 */
package com.pritatra.wueryun.data.entity.information;

import com.pritatra.wueryun.data.entity.HttpResponse;

public class HomePageInformationResponse extends HttpResponse<HomePageInformation> {

}
