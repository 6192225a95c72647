/*
 * Holds the approval tasks in flight; adding a task first submits it and then stores it.
 */
package com.syrotro.gris.process.central;

import java.util.ArrayList;

/**
 * 集中审批单据列表
 */
public class CentralApprovalList extends ArrayList<ApprovalTask> {

	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 8924763406961766845L;

	/**
	 * 添加任务，自己执行
	 */
	@Override
	public boolean add(ApprovalTask object) {
		object.submit();
		return super.add(object);
	}
}
