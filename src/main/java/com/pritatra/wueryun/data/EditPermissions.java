/*
 * Integer constants for the three edit permission levels: none, all, or only one's own posts.
 */
package com.pritatra.wueryun.data;

public class EditPermissions {

    /**
     * 无权限编辑
     */
    public static final int PERMISSION_EDIT_NONE = 0;

    /**
     * 可编辑全部
     */
    public static final int PERMISSION_EDIT_ALL = 1;

    /**
     * 只能编辑自己发布的
     */
    public static final int PERMISSION_EDIT_OWN = 2;

}
