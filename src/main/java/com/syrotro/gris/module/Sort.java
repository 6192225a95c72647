package com.syrotro.gris.module;

/**
 * Element of SortList: an item carrying only the sort keys of BaseModule.
 */
public class Sort extends BaseModule {

	private static final long serialVersionUID = 2946519374025719824L;
}
