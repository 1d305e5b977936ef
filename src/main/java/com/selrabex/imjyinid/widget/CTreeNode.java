/*
 * Holds one tree node: its id, parent id, name and key, display flags (icon, expanded, checked,
 * hide-checked, pressed) and links to its parent and child list. Parent and child links are set
 * from outside, through setParent and the live list from getChildrenNodes, and the node itself
 * does nothing to keep the two in agreement. setExpand(false) walks down the child list, so a
 * collapsed node never keeps an expanded descendant. isParentExpand walks up the parent chain to
 * decide whether every ancestor is open.
 */
package com.selrabex.imjyinid.widget;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of a tree shown by CTreeListViewAdapter. A node is a root when it has no parent and a
 * leaf when it has no children; it is visible when every ancestor is expanded.
 */
public class CTreeNode {
    private int id;
    private int pId;
    private String name;
    private String key;
    /**
     * Starts at -1 and stays there until setIcon is called.
     */
    private int icon = -1;
    private boolean isExpand;
    private boolean isChecked;
    /**
     * Starts true, unlike the other flags, which start false.
     */
    private boolean isHideChecked = true;
    private boolean isPressed;
    private CTreeNode parent;
    /**
     * Never null: it is created empty, so isLeaf is true until a child is added to the returned
     * list.
     */
    private List<CTreeNode> childrenNodes = new ArrayList<>();

    public CTreeNode(int id, int pId, String name, String key) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.key = key;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isExpand() {
        return isExpand;
    }

    /**
     * Collapsing a node collapses its whole subtree as well.
     */
    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        if (!isExpand) {
            // Only collapsing recurses; expanding sets just this node, so after a collapse and a
            // re-expand each child shows collapsed.
            for (CTreeNode child : childrenNodes) {
                child.setExpand(false);
            }
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public boolean isHideChecked() {
        return isHideChecked;
    }

    public void setHideChecked(boolean isHideChecked) {
        this.isHideChecked = isHideChecked;
    }

    public boolean isPressed() {
        return isPressed;
    }

    public void setPressed(boolean isPressed) {
        this.isPressed = isPressed;
    }

    public CTreeNode getParent() {
        return parent;
    }

    public void setParent(CTreeNode parent) {
        this.parent = parent;
    }

    public List<CTreeNode> getChildrenNodes() {
        // Returns the internal list itself, so callers add children through it; the child's parent
        // link is set separately with setParent.
        return childrenNodes;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return childrenNodes.isEmpty();
    }

    public boolean isParentExpand() {
        // True only when the parent is expanded and so is every ancestor up to a root. Example:
        // root R is expanded, its child A is collapsed, and B is under A. B fails at A, while A
        // succeeds because its parent R is a root. A root itself returns false, since it has no
        // parent.
        return parent != null && parent.isExpand() && (parent.isRoot() || parent.isParentExpand());
    }
}
