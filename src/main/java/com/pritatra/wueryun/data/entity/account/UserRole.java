package com.pritatra.wueryun.data.entity.account;

/**
 * 用户角色
 */
public interface UserRole {

    /**
     * Plain int codes rather than an enum, so any int compiles here.
     */
    int NOBODY = 0;     // 非云教师用户
    int MANAGER = 1;    // 管理员
    int TEACHER = 2;    // 老师
    int PARENT = 3;     // 家长
    int GRADUATE = 4;   // 毕业生
    int NORMAL = 5;     // 普通用户
}
