package com.valletro.tools;

/**
 * 应用常量接口
 */
public interface AppConstans {
}
