package com.selrabex.imjlib.imjprintsdk.entity;

/**
 * 归档之前的label文件
 */
public class LabelModelPreviousVersion {

}
