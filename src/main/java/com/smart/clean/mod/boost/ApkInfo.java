package com.smart.clean.mod.boost;

import java.io.File;

/**
 * 用户安装的Apk信息
 */
public class ApkInfo {
    public File apkFile;              // 安装包文件
    /**
     * Display text from MemoryUtils.formatSize, not a byte count, so it cannot be compared
     * numerically.
     */
    public String apkSize;            // 格式化后的安装包大小
    public String apkName;            // 应用名称
}
