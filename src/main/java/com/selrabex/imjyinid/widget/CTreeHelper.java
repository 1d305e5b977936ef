/*
 * Builds a flattened tree for a list widget from arbitrary bean objects. convertData2Nodes reads
 * the id, pId, name, key, selected and expanded fields of each bean by reflection, then links the
 * nodes into parents and children by matching ids. getSortedNodes orders those nodes depth-first
 * from the roots and opens the first levels. filterVisibleNode narrows that ordered list to the
 * rows to show and refreshes expand/collapse icons. setNodeChecked pushes a check state down to
 * all descendants and then back up through the ancestors.
 */
package com.selrabex.imjyinid.widget;

import com.selrabex.imjyinid.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CTreeHelper {
    //展开/折叠图标
    private static final int iCOLLAPS_ICON = R.drawable.tree_econpand2;
    private static final int iEXPAND_ICON = R.drawable.n_preview_down;
    //leaf图标
    private static final int iLEAF_NORMAL = R.drawable.pcircle_white;
    private static final int iLEAF_PRESSED = R.drawable.pcircle_teal;

    /**
     * 主要通过遍历所有的节点判断父节点是否展开来达到过滤点的目的
     * @param nodes 节点集合
     * @return 过滤后的节点集合
     */
    public static List<CTreeNode> filterVisibleNode(List<CTreeNode> nodes) {
        // Keeps the input order, so passing in the depth-first list from getSortedNodes gives the
        // visible rows in display order. The icon is set again here because expand state may have
        // changed since it was last chosen.
        List<CTreeNode> result = new ArrayList<>();
        for (CTreeNode nodeBean : nodes) {
            if (nodeBean.isRoot() || nodeBean.isParentExpand()) {
                setNodeIcon(nodeBean);
                result.add(nodeBean);
            }
        }
        return result;
    }

    /**
     * 按树的顺序排列节点，展开defaultExpandLevel层以内的节点
     */
    public static <T> List<CTreeNode> getSortedNodes(List<T> datas, int defaultExpandLevel, boolean isHide) throws IllegalAccessException, IllegalArgumentException {
        List<CTreeNode> result = new ArrayList<>();
        // Only roots start the walk, and every other node is reached through its parent's children
        // list. A node that is neither a root nor reachable from one is left out of the result.
        List<CTreeNode> nodes = getRootNodes(convertData2Nodes(datas, isHide));
        for (CTreeNode node : nodes) {
            addNode(result, node, defaultExpandLevel, 1);
        }
        return result;
    }


    //递归添加节点及其子节点，层级不超过defaultExpandLeval的节点设为展开
    private static void addNode(List<CTreeNode> nodes, CTreeNode node, int defaultExpandLeval, int currentLevel) {
        nodes.add(node);
        // Roots are level 1, so a defaultExpandLevel of 1 opens only the roots and 0 or less opens
        // none. A node already expanded from its bean's expanded field stays expanded, because
        // this only ever sets true.
        if (defaultExpandLeval >= currentLevel) {
            node.setExpand(true);
        }
        // Children are visited right after their parent, giving a pre-order list. Root A with
        // children B and C, where B has child D, comes out as A, B, D, C.
        if (node.isLeaf()) return;
        for (int i = 0; i < node.getChildrenNodes().size(); i++) {
            addNode(nodes, node.getChildrenNodes().get(i), defaultExpandLeval, currentLevel + 1);
        }
    }

    /**
     * 过滤出所有根节点
     *
     * @param nodes 转换成CTreeNode节点集合
     * @return 根节点集合
     */
    public static List<CTreeNode> getRootNodes(List<CTreeNode> nodes) {
        List<CTreeNode> result = new ArrayList<>();
        for (CTreeNode node : nodes) {
            if (node.isRoot()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * 将javabean转换成CTreeNode
     *
     * @param datas  javabean集合
     * @param isHide 是否隐藏checkbox or radiobutton
     * @param <T>    javabean
     * @return CTreeNode节点集合
     */
    public static <T> List<CTreeNode> convertData2Nodes(List<T> datas, boolean isHide) throws IllegalAccessException, IllegalArgumentException {
        List<CTreeNode> nodes = new ArrayList<>();
        for (T t : datas) {
            // These defaults are kept when the bean class declares no such field. Only fields
            // declared on the bean's own class are read, not inherited ones.
            int id = -1;
            int pId = -1;
            String name = null;
            String key = null;
            boolean expanded = false;
            boolean selected = false;
            Class clazz = t.getClass();
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                String fieldName = field.getName();
                if ("id".equals(fieldName)) {
                    field.setAccessible(true);
                    // A field of an incompatible type makes getInt or getBoolean throw
                    // IllegalArgumentException, and a non-String name or key fails its cast.
                    id = field.getInt(t);
                }
                if ("pId".equals(fieldName)) {
                    field.setAccessible(true);
                    pId = field.getInt(t);
                }
                if ("name".equals(fieldName)) {
                    field.setAccessible(true);
                    name = (String) field.get(t);
                }
                if ("key".equals(fieldName)) {
                    field.setAccessible(true);
                    key = (String) field.get(t);
                }
                if ("selected".equals(fieldName)) {
                    field.setAccessible(true);
                    selected = field.getBoolean(t);
                }
                if ("expanded".equals(fieldName)) {
                    field.setAccessible(true);
                    expanded = field.getBoolean(t);
                }
            }
            CTreeNode node = new CTreeNode(id, pId, name, key);
            node.setHideChecked(isHide);
            node.setExpand(expanded);
            node.setPressed(selected);
            nodes.add(node);
        }
        //处理父子节点关系
        for (int i = 0; i < nodes.size(); i++) {
            // Each unordered pair is compared once, in both directions. If n is m's parent, m
            // joins n's children; otherwise, if m is n's parent, n joins m's children. For A(id 1,
            // pId 0) and B(id 2, pId 1), the pair matches A.id == B.pId, so B becomes A's child.
            // Children keep the input order.
            CTreeNode n = nodes.get(i);
            for (int j = i + 1; j < nodes.size(); j++) {
                CTreeNode m = nodes.get(j);
                if (n.getId() == m.getpId()) {
                    n.getChildrenNodes().add(m);
                    m.setParent(n);
                } else if (n.getpId() == m.getId()) {
                    n.setParent(m);
                    m.getChildrenNodes().add(n);
                }
            }
        }
        //设置图标
        for (CTreeNode node : nodes) {
            // Icons are set only after linking, because only then is it known which nodes have
            // children.
            setNodeIcon(node);
        }
        return nodes;
    }

    //设置节点图标
    public static void setNodeIcon(CTreeNode node) {
        // Nodes without children keep whatever icon they already had. For a parent, the icon
        // follows its current expand state.
        if (node.getChildrenNodes().size() > 0) {
            if (node.isExpand()) {
                node.setIcon(iEXPAND_ICON);
            } else {
                node.setIcon(iCOLLAPS_ICON);
            }
        }
    }

    /**
     * 设置节点选中状态(包括子父节点中选中状态)
     */
    public static void setNodeChecked(CTreeNode node, boolean isChecked) {
        //checked
        node.setChecked(isChecked);
        // 设置所有子节点状态
        setChildrenNodeChecked(node, isChecked);
        // 设置所有父节点状态
        setParentNodeChecked(node);
    }

    @SuppressWarnings("unused")
    private static void setParentNodeChecked(CTreeNode node) {
        // Starts true so the parent ends up checked only when every child is checked; a single
        // unchecked child clears it.
        boolean isChecked = true;
        if (! node.isRoot()) {
            CTreeNode parent = node.getParent();
            for (CTreeNode child : parent.getChildrenNodes()) {
                if (! child.isChecked()) {
                    isChecked = false;
                    break;
                }
            }
            if (isChecked) {
                parent.setChecked(true);
            } else {
                parent.setChecked(false);
            }
            // Climbs to the root, recomputing each ancestor from its children. It must therefore
            // run after the descendants are set, which is the order setNodeChecked uses.
            setParentNodeChecked(parent);
        }
    }

    @SuppressWarnings("unused")
    private static void setChildrenNodeChecked(CTreeNode node,
                                               boolean isChecked) {
        // Sets the node itself, which setNodeChecked already did, and then recurses through every
        // descendant.
        node.setChecked(isChecked);
        if (! node.isLeaf()) {
            for (CTreeNode child : node.getChildrenNodes()) {
                setChildrenNodeChecked(child, isChecked);
            }
        }
    }
}
