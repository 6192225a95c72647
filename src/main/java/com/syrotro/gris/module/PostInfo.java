/*
 * Describes one post and the users who can handle it. Users are not kept in the instance: they
 * live in a map on the AppContext singleton, keyed by this post's group string. Posts with the
 * same group therefore share one user list, and clearing that map empties all of them.
 */
package com.syrotro.gris.module;

import com.syrotro.gris.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 岗位信息
 *
 */
public class PostInfo extends BaseModule {

	private static final long serialVersionUID = -3457554008776454365L;
	private String postInfoName; // 岗位名称
	private String postInfoValue; // postId
	private String dwdh; // 单位代号
	private String postId; // 岗位ID号
	/**
	 * Key into the shared post-user map; PostInfoList.parse sets it to the post's array index, so
	 * it is unique only within one parse.
	 */
	String group;

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	private List<PostUser> postUserList = new ArrayList<PostInfo.PostUser>(); // 岗位对应的处理人

	public String getPostInfoName() {
		return postInfoName;
	}

	public void setPostInfoName(String postInfoName) {
		this.postInfoName = postInfoName;
	}

	public String getPostInfoValue() {
		return postInfoValue;
	}

	public void setPostInfoValue(String postInfoValue) {
		this.postInfoValue = postInfoValue;
	}

	/**
	 * Returns null when no user was ever added under this group.
	 */
	public List<PostUser> getPostUserList() {
		return AppContext.getInstance().getPostUserMap().get(group);
	}

	public void addPostUser(PostUser postUser) {
		// Creates the group's list on first use, so later adds append to that same list.
		if (AppContext.getInstance().getPostUserMap().get(group) == null) {
			AppContext.getInstance().getPostUserMap().put(group, new ArrayList<>());
		}
		AppContext.getInstance().getPostUserMap().get(group).add(postUser);
	}

	public String getDwdh() {
		return dwdh;
	}

	public void setDwdh(String dwdh) {
		this.dwdh = dwdh;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String value) {
		this.postId = value;
	}

	@Override
	public String toString() {
		return postInfoName;
	}

	/**
	 * 岗位下的处理人信息
	 *
	 */
	public static class PostUser extends BaseModule {

		private static final long serialVersionUID = -3623292211391200290L;
		/**
		 * Package-private so PostInfoList can fill it directly without a setter.
		 */
		String xsmc; // 显示名称
		String yhdm; // 用户代码
		boolean isChecked;

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public String getXsmc() {
			return xsmc;
		}

		public String getYhdm() {
			return yhdm;
		}

		public void setXsmc(String xsmc) {
			this.xsmc = xsmc;
		}

		public void setYhdm(String yhdm) {
			this.yhdm = yhdm;
		}

		/**
		 * Joins the two fields with no separator, e.g. xsmc "Ops" and yhdm "07" give "Ops07"; an
		 * unset field shows as "null".
		 */
		@Override
		public String toString() {
			return xsmc + yhdm;
		}

	}

}
