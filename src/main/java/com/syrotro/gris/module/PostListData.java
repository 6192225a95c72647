/*
 * Serializable wrapper around one list of NextPost entries, which stays null until setNextPost
 * stores it.
 */
package com.syrotro.gris.module;

import java.io.Serializable;
import java.util.List;

/**
 * 选择岗位列表
 *
 */
public class PostListData implements Serializable {

	/**
	 * 岗位数据信息
	 */
	private List<NextPost> nextPost;

	public void setNextPost(List<NextPost> nextPost) {
		this.nextPost = nextPost;
	}

	public List<NextPost> getNextPost() {
		return nextPost;
	}
}
