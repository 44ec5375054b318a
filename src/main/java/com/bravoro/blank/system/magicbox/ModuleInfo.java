/*
 * One online module's record, filled by PacketReader from module info packets.
 */
package com.bravoro.blank.system.magicbox;

/**
 * 特定类型设备的在线信息
 *
 */
public final class ModuleInfo {
 public String packageName; // 模块名
 public String label; // 模块显示名
 public int moduleId;
 public int state;
 public boolean visible;  //是否需要向用户呈现
}
