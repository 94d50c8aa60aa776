/*
 * A response whose body is a PicItemWrapper holding a user id and one PicItem; getPicture unwraps
 * that PicItem.
 */
package com.pritatra.wueryun.data.entity.kindergarten;

import com.pritatra.wueryun.data.entity.HttpResponse;

public class PicItemResponse extends HttpResponse<PicItemResponse.PicItemWrapper> {
	
	public PicItem getPicture(){
		// Returns null when there is no body. Otherwise it returns the wrapper's picture, which
		// may itself be null.
		PicItemWrapper body=getBody();
		if(body!=null){
			return body.getPicture();
		}
		return null;
	}
	
	public static class PicItemWrapper{
		private String userId;
		private PicItem picture;
		
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public PicItem getPicture() {
			return picture;
		}
		public void setPicture(PicItem picture) {
			this.picture = picture;
		}
	}
}
