/*
 * Turns SmsUser data into a Node tree with parent links and per-node leaf counts. It also flattens
 * that tree into the rows visible under the current expand state. parseSmsReceiverData builds the
 * tree once, and filterNodeList is rerun each time a node is expanded or collapsed.
 */
package com.pritatra.wueryun.ui.cloud.adapter;

import com.pritatra.wueryun.data.entity.cloudwork.Node;
import com.pritatra.wueryun.data.entity.cloudwork.SmsUser;

import java.util.ArrayList;
import java.util.List;

public class TreeNodeHelper {
    /**
     * The given user only acts as a container. Its children become the returned roots, and it gets
     * no node of its own. A null user gives an empty list.
     */
    public static List<Node> parseSmsReceiverData(SmsUser user) {
        List<Node> result = new ArrayList<>();
        if (user != null) {
            List<SmsUser> dataList = user.getNode();
            for (SmsUser u : dataList) {
                Node node = convertData2Node(u, null);
                result.add(node);
            }
        }

        //计算每节点下的所有叶子节点数
        for (Node n : result) {
            caclLeafCount(n);
        }
        return result;
    }

    private static Node convertData2Node(SmsUser user, Node parent) {
        Node node = new Node();
        node.setUserId(user.getId());
        node.setName(user.getName());
        node.setMobile(user.getMobile());
        node.setSubscribeUser(user.getSubscribeUser());
        node.setParent(parent);

        List<SmsUser> childrenUser = user.getNode();
        if (childrenUser != null && !childrenUser.isEmpty()) {
            for (SmsUser u : childrenUser) {
                Node n = convertData2Node(u, node);
                node.getChildren().add(n);
            }
        }

        return node;
    }

    public static List<Node> filterNodeList(List<Node> nodeList) {
        List<Node> result = new ArrayList<>();
        if (nodeList != null) {
            for (Node node : nodeList) {
                juddeIsExpand(node, result);
            }
        }

        return result;
    }

    /**
     * Walks the tree in pre-order, adding each node and adding its children only when it is
     * expanded. For example, root A expanded with B collapsed (child D) and C gives [A, B, C].
     */
    private static void juddeIsExpand(Node node, List<Node> result) {
        result.add(node);

        if (node.isLeaf()) {
            //叶子节点，只加入自身
            return;
        } else {
            //否则
            if (node.isExpand()) {
                //树节点， 已展开，递归计算
                List<Node> children = node.getChildren();
                if (children != null && !children.isEmpty()) {
                    for (Node n : children) {
                        juddeIsExpand(n, result);
                    }
                }
            } else {
                return;
            }
        }
    }

    /**
     * 计算节点下的所有叶子节点
     * @param node
     * @return
     */
    private static int caclLeafCount(Node node) {
        // A leaf counts as 1, and an inner node sums its children. A node A with a leaf B and a
        // node C holding two leaves gets C=2 and A=3.
        if (node.isLeaf()) {
            //叶子节点，计为1
            node.setTotalLeafCount(1);
            return 1;
        } else {
            //树节点，递归计算
            int leafCount = 0;
            List<Node> children = node.getChildren();
            for (Node n : children) {
                leafCount += caclLeafCount(n);
            }

            node.setTotalLeafCount(leafCount);
            return leafCount;
        }
    }
}
