/*
 * Turns a post-selection JSON response into PostInfo entries, comma-split notices and a few flags.
 * parse first clears the shared post-user map on AppContext, then refills it keyed by each post's
 * index. Each call therefore replaces the users seen by every PostInfo from an earlier parse,
 * because their group keys are the same index strings.
 */
package com.syrotro.gris.module;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrotro.android.tools.helpers.JsonUtils;
import com.syrotro.gris.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 岗位信息列表
 *
 */
public class PostInfoList extends BaseListModule {

	private static final long serialVersionUID = -7943945326083886853L;
	/**
	 * 确认提示信息列表
	 */
	private List<String> notices = new ArrayList<String>();
	/**
	 * 岗位信息列表
	 *
	 */
	private List<PostInfo> postInfos = new ArrayList<PostInfo>();
	private boolean noSelectOperator;

	public List<String> getNotices() {
		return notices;
	}

	public List<PostInfo> getPostInfos() {
		return postInfos;
	}

	public void addNotice(String notice) {
		notices.add(notice);
	}

	public void addPostInfo(PostInfo pi) {
		postInfos.add(pi);
	}

	private boolean isLastPost = false;

	private String postInfoValue;

	public boolean isLastPost() {
		return isLastPost;
	}

	public String getPostInfoValue() {
		return postInfoValue;
	}

	public static PostInfoList parse(String jsonString) throws Exception {
		PostInfoList pl = new PostInfoList();
		// Runs before the try block, so the map is emptied even when parsing then fails.
		AppContext.getInstance().getPostUserMap().clear();
		try {
			JSONObject object = JSONObject.parseObject(jsonString);
			JSONArray array = object.getJSONArray("postList");
			if (array != null) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject postObject = array.getJSONObject(i);
					PostInfo pi = new PostInfo();
					// Group keys are "0", "1", ... in array order, matching the map that was just
					// cleared.
					pi.setGroup(String.valueOf(i));
					// Missing strings become "" rather than null; postId is copied into both
					// postInfoValue and postId.
					pi.setPostInfoValue(postObject.getString("postId") == null ? "" : postObject.getString("postId"));
					pi.setPostInfoName(
							postObject.getString("postName") == null ? "" : postObject.getString("postName"));
					pi.setDwdh(postObject.getString("dwdh") == null ? "" : postObject.getString("dwdh"));
					pi.setPostId(postObject.getString("postId") == null ? "" : postObject.getString("postId"));

					JSONArray userList = postObject.getJSONArray("userList");
					if (userList != null) {
						for (int j = 0; j < userList.size(); j++) {
							JSONObject userObject = userList.getJSONObject(j);
							PostInfo.PostUser user = new PostInfo.PostUser();
							user.xsmc = userObject.getString("xsmc");
							user.yhdm = userObject.getString("yhdm");
							pi.addPostUser(user);
						}
					}
					pl.addPostInfo(pi);
				}
			}
			if (object.getString("notice") != null) {
				// Splits on commas with no trimming, so "a, b" yields "a" and " b".
				for (String string : object.getString("notice").split(",")) {
					pl.addNotice(string);
				}
			}
			pl.setNoSelectOperator(JsonUtils.getBoolean(object, "noSelectOperator"));
			// getBooleanValue reads a missing key as false.
			pl.isLastPost = object.getBooleanValue("isLastPost");
			// postInfoValue is read only for the last post; otherwise it stays null.
			if (pl.isLastPost) {
				pl.postInfoValue = object.getString("postInfoValue");
			}
		} catch (Exception e) {
			throw new Exception("解析岗位信息数据出错", e.getCause());
		}
		return pl;
	}

	public boolean isNoSelectOperator() {
		return noSelectOperator;
	}

	public void setNoSelectOperator(boolean noSelectOperator) {
		this.noSelectOperator = noSelectOperator;
	}

}
