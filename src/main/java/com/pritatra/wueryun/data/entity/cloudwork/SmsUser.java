/*
 * One node of the recipient tree as parsed from JSON, with its children nested in node at any
 * depth. A subscribeUser value other than "1" counts as not followed.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

import java.util.List;

/**
 * 通知接收人树的一个节点，node 为子节点，叶子节点的 node 为空列表
 */
public class SmsUser {

    /**
     * The user or group id of this node.
     */
    private String id;
    private String name;
    /**
     * The phone number; it can be null for nodes whose reply leaves it out.
     */
    private String mobile;
    /**
     * "1" 为已关注
     */
    private String subscribeUser;
    /**
     * Holds whatever the parser set. Unlike Node.getChildren, nothing here replaces a missing list
     * with an empty one, so a leaf whose JSON has no node field gets null.
     */
    private List<SmsUser> node;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSubscribeUser() {
        return subscribeUser;
    }

    public void setSubscribeUser(String subscribeUser) {
        this.subscribeUser = subscribeUser;
    }

    public List<SmsUser> getNode() {
        return node;
    }

    public void setNode(List<SmsUser> node) {
        this.node = node;
    }
}
