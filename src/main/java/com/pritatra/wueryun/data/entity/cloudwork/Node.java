/*
 * A node of the recipient tree used for selection. It holds a parent link, a list of children and
 * its own checked and expanded flags. Checking a node spreads down to all its descendants and then
 * recomputes each ancestor up to the root. Collapsing a node also collapses everything below it.
 */
package com.pritatra.wueryun.data.entity.cloudwork;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收人树的节点，由 SmsUser 转换而来
 */
public class Node {

    private String userId;
    private String name;
    private String mobile;
    private String subscribeUser;

    /**
     * Set only through setParent, which does not add this node to the parent's children. getLevel
     * and checkParentState follow this link while isLeaf looks at children, so both links must be
     * set when building the tree.
     */
    private Node parent;
    /**
     * Created at construction, so it is never null and a new node counts as a leaf.
     */
    private List<Node> children = new ArrayList<>();

    /**
     * 节点下的叶子节点总数
     */
    private int totalLeafCount;
    /**
     * Changed directly by the tree walks below, not only through setChecked.
     */
    private boolean isChecked;
    private boolean isExpand;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public void setParent(Node parent) {
        this.parent = parent;
    }

    /**
     * 不会返回 null，叶子节点为空列表
     */
    public List<Node> getChildren() {
        return children;
    }

    /**
     * Only stored here; no method of this class computes or updates it.
     */
    public int getTotalLeafCount() {
        return totalLeafCount;
    }

    public void setTotalLeafCount(int totalLeafCount) {
        this.totalLeafCount = totalLeafCount;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isLeaf() {
        // A node becomes a branch as soon as anything is added to its children list.
        return children.isEmpty();
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * 展开或收起，收起时子节点一并收起
     */
    public void expand(boolean expand) {
        // Expanding changes only this node. Collapsing recurses, so when a parent is opened again
        // its children show collapsed.
        isExpand = expand;
        if (!expand) {
            for (Node child : children) {
                child.expand(false);
            }
        }
    }

    /**
     * 层级，根节点为 0
     */
    public int getLevel() {
        // Counts parent links up to the root: root, then class, then pupil gives level 2. It
        // recurses once per level.
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    /**
     * 选中状态变化后：子节点全部跟随，父节点在子节点全部选中时选中，否则取消
     */
    public void checkParentState(boolean checked) {
        // Does not change this node's own flag, so setChecked(checked) must be called first;
        // otherwise the ancestor pass reads the old value. For example, parent P has children A
        // (checked) and B: after B.setChecked(true) and B.checkParentState(true), P becomes
        // checked and P's parent is then recomputed.
        setChildrenChecked(checked);
        Node p = parent;
        while (p != null) {
            boolean allChecked = true;
            // One unchecked child is enough to uncheck the parent. The walk always goes on to the
            // root, even when a level does not change.
            for (Node child : p.children) {
                if (!child.isChecked) {
                    allChecked = false;
                    break;
                }
            }
            // Writes the field directly, so the parent's other children are left as they are.
            p.isChecked = allChecked;
            p = p.parent;
        }
    }

    /**
     * Recursive, so every descendant at any depth gets the same value.
     */
    private void setChildrenChecked(boolean checked) {
        for (Node child : children) {
            child.isChecked = checked;
            child.setChildrenChecked(checked);
        }
    }
}
