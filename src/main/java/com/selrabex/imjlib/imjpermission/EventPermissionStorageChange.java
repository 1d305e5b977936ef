package com.selrabex.imjlib.imjpermission;

/**
 * eventbus 工具，提醒有存储相关授权发生变化
 */
public class EventPermissionStorageChange {
}
