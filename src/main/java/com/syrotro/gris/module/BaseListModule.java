/*
 * Adds no members to BaseModule and only fixes its own serialVersionUID for serialization.
 */
package com.syrotro.gris.module;

/**
 * 带有排序功能的数据内容类,属于空实体类.
 */
public class BaseListModule extends BaseModule{
	private static final long serialVersionUID = -2522947416534410618L;
}
