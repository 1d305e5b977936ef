/*
 * A plain data holder for one layout item's name, text, font, gravity, size, edge offsets,
 * editability flag, related id and background image URL. Each field has a getter and setter, and
 * the setters store values as given, with no checks.
 */
package com.selrabex.imjyinid.bean;

public class MainModelEntity{
    /**
     * Stored and returned unchanged. Nothing here generates or checks it.
     */
    private long id;

    private String itemName;
    private String itemFontStyle;
    private String itemContent;
    private String itemSize;
    private String itemGravity;
    /**
     * An int size, separate from the itemSize string, and neither is derived from the other.
     */
    private int itemFontSize;
    /**
     * The four edge values are independent ints. Nothing keeps left below right or top below
     * bottom.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    /**
     * An int flag. Its meaning for each value is decided by the code that reads it.
     */
    private int aspiration;             //是否可以编辑

    /**
     * A string id kept next to aspiration. Nothing here ties the two together.
     */
    private String aspirationId;
    /**
     * A URL string only; no image is loaded here.
     */
    private String backgroundImgUrl;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public String getItemFontStyle() {
        return itemFontStyle;
    }

    public void setItemFontStyle(String itemFontStyle) {
        this.itemFontStyle = itemFontStyle;
    }

    public String getItemGravity() {
        return itemGravity;
    }

    public void setItemGravity(String itemGravity) {
        this.itemGravity = itemGravity;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public int getItemFontSize() {
        return itemFontSize;
    }

    public void setItemFontSize(int itemFontSize) {
        this.itemFontSize = itemFontSize;
    }

    public String getAspirationId() {
        return aspirationId;
    }

    public void setAspirationId(String aspirationId) {
        this.aspirationId = aspirationId;
    }

    public String getBackgroundImgUrl() {
        return backgroundImgUrl;
    }

    public void setBackgroundImgUrl(String backgroundImgUrl) {
        this.backgroundImgUrl = backgroundImgUrl;
    }

    public String getItemContent() {
        return itemContent;
    }

    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }

    public int getAspiration() {
        return aspiration;
    }

    public void setAspiration(int aspiration) {
        this.aspiration = aspiration;
    }

    public String getItemSize() {
        return itemSize;
    }

    public void setItemSize(String itemSize) {
        this.itemSize = itemSize;
    }
}
