/*
 * Collects the choices a user makes while transferring a bill and turns them into submission
 * strings. Selections live in operateObjectMap keyed by the step constants: a Unit under
 * CHOOSE_UNIT, a NextPost under CHOOSE_POST, a PostInfo and a PostInfoList under the back-post
 * keys, and under CHOOSE_PERSON the personPostMap the constructor registers, which maps a post
 * code to its chosen PostUser. getYhdmfromMap and getNextActId use signFlag and ackindStr to
 * choose between the nextPosts list, a single custom post and the person map, so those values
 * should be set before either is called.
 */
package com.syrotro.gris.module;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillTransferRequest extends BaseModule {

	/**
	 * Keys into operateObjectMap: CHOOSE_PERSON is filled by the constructor, while CHOOSE_UNIT,
	 * CHOOSE_POST and the two back-post keys are filled only through their put methods.
	 */
	public static final int CHOOSE_UNIT = 0;
	public static final int CHOOSE_POST = 1;
	public static final int CHOOSE_PERSON = 3;
	public static final int NEXT_POST = 4;
	public static final int CHOOSE_BACK_POST = 5;
	public static final int CHOOSE_BACK_POSTINFOLIST = 6;
	
	//岗位类型（0转岗；1返岗）
	public static final String POST_TYPE_TRANSFER = "0";
	public static final String POST_TYPE_BACK = "1";

	private int currentStep = 0;		//当前所在操作步骤
	private boolean signFlag;
	private String acitivityId;			//下一活动
	private String postType;			//岗位类型
	private String nextActId;			//下一岗位活动标识
	private String nextYhmc;			//下一处理人名称
	/**
	 * Values are stored as Object, so each getter casts back to the type its put method stores;
	 * storing another type under a key fails with ClassCastException when it is read.
	 */
	private Map<Integer, Object> operateObjectMap = new HashMap<Integer, Object>();
	private Map<String, PostInfo.PostUser> personPostMap = new HashMap<String, PostInfo.PostUser>();// 岗位人员信息
	private List<Integer> operateTypeList;
	private List<PostInfo.PostUser> postUsers = new ArrayList<PostInfo.PostUser>();
	private List<NextPost> nextPosts;
	private String ackindStr;
	private boolean isLastPost;
	
	private String joinMode;
	
	private String signRule;
	

	/**
	 * Registers personPostMap under CHOOSE_PERSON so the person methods, which fetch it back from
	 * operateObjectMap, always find a map; clearPersonPost empties this same instance.
	 */
	public BillTransferRequest() {
		operateObjectMap.put(CHOOSE_PERSON, personPostMap);
	}
	
	

	public boolean isSignFlag() {
		return signFlag;
	}



	public void setSignFlag(boolean signFlag) {
		this.signFlag = signFlag;
	}



	public String getNextYhmc() {
		return nextYhmc;
	}



	public void setNextYhmc(String nextYhmc) {
		this.nextYhmc = nextYhmc;
	}



	public List<Integer> getOperateTypeList() {
		return operateTypeList;
	}



	public void setOperateTypeList(List<Integer> operateTypeList) {
		this.operateTypeList = operateTypeList;
	}



	public List<NextPost> getNextPosts() {
		return nextPosts;
	}



	public void setNextPosts(List<NextPost> nextPosts) {
		this.nextPosts = nextPosts;
	}



	public String getAckindStr() {
		return ackindStr;
	}



	public void setAckindStr(String ackindStr) {
		this.ackindStr = ackindStr;
	}



	public String getAcitivityId() {
		return acitivityId;
	}



	public void setAcitivityId(String acitivityId) {
		this.acitivityId = acitivityId;
	}



	public String getPostType() {
		return postType;
	}



	public void setPostType(String postType) {
		this.postType = postType;
	}
	
    
	
	public List<PostInfo.PostUser> getPostUsers() {
		return postUsers;
	}



	public void setPostUsers(List<PostInfo.PostUser> postUsers) {
		this.postUsers = postUsers;
	}



	public Unit getUnit() {
		return (Unit) operateObjectMap.get(CHOOSE_UNIT);
	}
	
	public void putUnit(Unit unit) {
		operateObjectMap.put(CHOOSE_UNIT, unit);
	}
	
	public void putNextPost(NextPost nextPost) {
		operateObjectMap.put(CHOOSE_POST, nextPost);
	}
	
	public NextPost getNextPost() {
		return (NextPost) operateObjectMap.get(CHOOSE_POST);
	}
	
	public void putBackPostInfo(PostInfo postInfo){
		
		operateObjectMap.put(CHOOSE_BACK_POST, postInfo);
	}
	
    public PostInfo getBackPostInfo(){
		
		return (PostInfo) operateObjectMap.get(CHOOSE_BACK_POST);
	}
    
    public void putBackPostInfoList(PostInfoList postInfoList){
		
		operateObjectMap.put(CHOOSE_BACK_POSTINFOLIST, postInfoList);
	}
	
    public PostInfoList getBackPostInfoList(){
		
		return (PostInfoList) operateObjectMap.get(CHOOSE_BACK_POSTINFOLIST);
	}

	
	/**
	 * Returns the chosen unit's code, or null when no unit has been put.
	 */
	public String getDwdh() {
		
		Unit unit = (Unit) operateObjectMap.get(CHOOSE_UNIT);
		if (unit != null) {
			return unit.getUnitCode();
		}
		return null;
	}
	
	/**
	 * Replaces any user already chosen for the same actId, so each post code holds one PostUser.
	 */
	public void putPostUser(String actId, PostInfo.PostUser postUser) {
		
		Map<String, PostInfo.PostUser> postPersonMap = (Map<String, PostInfo.PostUser>) operateObjectMap.get(CHOOSE_PERSON);
		postPersonMap.put(actId, postUser);
	}
    
	public PostInfo.PostUser getPostUserByActId(String actId) {
		
		Map<String, PostInfo.PostUser> postPersonMap = (Map<String, PostInfo.PostUser>) operateObjectMap.get(CHOOSE_PERSON);
		return postPersonMap.get(actId);
	}
	
	/**
	 * Splits each chosen user's yhdm on commas and flattens the pieces; for example users "a,b"
	 * and "c" give [a, b, c], ordered by HashMap key order, which is unspecified.
	 */
	public List<String> getYhdmArr() {
		
		final Map<String, PostInfo.PostUser> postPersonMap = (Map<String, PostInfo.PostUser>) operateObjectMap.get(CHOOSE_PERSON);
		Set<String> keys = postPersonMap.keySet();
		List<String> yhdmArr = new ArrayList<String>();
		for (String key : keys) {
			
			String[] tempArr = postPersonMap.get(key).getYhdm().split("\\,");
			for (String temp : tempArr) {
				
				yhdmArr.add(temp);
			}
		}
		return yhdmArr;
	}
	
	/**
	 * 提交数据中，下一个岗位的yhdm
	 * @return
	 */
	public String getYhdmfromMap(){
		// The result is semicolon-joined and comes from one of three sources: with signFlag, every
		// NextPost's default operator; for CUSTOMPOST, the person stored under getNextActId;
		// otherwise, the whole person map.
		String yhdm = "";
		// For a post id "p.u.x" whose default operator yhdm is "a,b", this gives
		// "p.u.x-a;p.u.x-b". The dot loop rebuilds the id with a leading dot that substring(1)
		// drops, so the prefix is the post id minus any trailing dots, which split discards.
		if(signFlag){
			
			for (NextPost nextPost : nextPosts) {
				
				if(!TextUtils.isEmpty(yhdm)){
					yhdm += ";";
				}
				String postCode = nextPost.getPostId();
				String postyhdm = nextPost.getDefaultOperator().getYhdm();
				StringBuffer sb = new StringBuffer();
				String[] keys = postCode.split("\\.");
				for(int i=0;i<keys.length;i++){
					sb.append(".").append(keys[i]);
				}
				
				String yhdms = "";
				
					String[] tempArr = postyhdm.split("\\,");
					for (String temp : tempArr) {
						if(!TextUtils.isEmpty(yhdms)){
							yhdms += ";";
						}
						yhdms += String.format("%s-%s", sb.substring(1) , temp);
					}
					yhdm += yhdms;
				
			}
		
		}else if("CUSTOMPOST".equals(ackindStr)){
			// Returns the yhdm stored under the exact id of the chosen NextPost, or "" when no key
			// matches it.
			yhdm = getYhdmbyPostId(getNextActId());
		}else{
			final Map<String, PostInfo.PostUser> postPersonMap = (Map<String, PostInfo.PostUser>) operateObjectMap.get(CHOOSE_PERSON);
			final Unit postUnit = (Unit) operateObjectMap.get(CHOOSE_UNIT);
			Set<String> keys = postPersonMap.keySet();
			for (String key : keys) {
				
				if(!TextUtils.isEmpty(yhdm)){
					yhdm += ";";
				}
				
				// With several chosen posts, each user is prefixed by the post code with its
				// second dot segment swapped for the chosen unit's code. For example, key "A.B.C",
				// unit "U" and yhdm "x,y" give "A.U.C-x;A.U.C-y". With a single post, the yhdm is
				// appended as it is, commas included.
				if(keys.size() > 1){
					

					StringBuffer sb = new StringBuffer();
					String[] keysCode = key.split("\\.");
					// The swap needs a chosen unit and at least two segments; otherwise the key is
					// used unchanged.
					if (postUnit != null && keysCode.length > 1) {
						keysCode[1] = postUnit.getUnitCode();	//用所选单位代码替换岗位标识中的单位部分
					}
					for(int i=0;i<keysCode.length;i++){
						sb.append(".").append(keysCode[i]);
					}
					
					String yhdms = "";
					
						String[] tempArr = postPersonMap.get(key).getYhdm().split("\\,");
						for (String temp : tempArr) {
							if(!TextUtils.isEmpty(yhdms)){
								yhdms += ";";
							}
							yhdms += String.format("%s-%s", sb.substring(1) , temp);
						}
						yhdm += yhdms;
				}else{
					yhdm += String.format("%s", postPersonMap.get(key).getYhdm());
				}
			}
		}
		return yhdm;
		
	}
	
	/**
	 * 检测所选岗位人员中是否存在重复的用户
	 * @return
	 */
	public boolean checkHasExistsOpter(){
		boolean check = false;
		// CUSTOMPOST always reports no duplicate. Otherwise yhdm values are compared as whole
		// strings, so "a,b" and "b" do not count as sharing user b, and an empty or null yhdm
		// never counts. The method returns true at the first repeat, as when two posts both chose
		// "u1".
		if("CUSTOMPOST".equals(ackindStr)){
			
			check =  false;
		}else{
			
			final Map<String, PostInfo.PostUser> postPersonMap = (Map<String, PostInfo.PostUser>) operateObjectMap.get(CHOOSE_PERSON);
			if(postPersonMap == null || postPersonMap.size() <= 0){
				
				return false;
			}
			
			Map<String, String> map = new HashMap<String, String>();
			Collection<PostInfo.PostUser> values = postPersonMap.values();
			for (PostInfo.PostUser postUser : values) {
				
				
					if(!TextUtils.isEmpty(postUser.yhdm) && map.containsKey(postUser.yhdm)){
						
						check = true;
						break;
					}else{
						map.put(postUser.yhdm, postUser.yhdm);
					}
				
			}
		}
		
		return check;
		
	}
	
	/**
	 * Scans the chosen-person entries and returns the yhdm of the one whose key equals PostId, or
	 * "" when none does.
	 */
	public String getYhdmbyPostId(String PostId){
		
		final Map<String, PostInfo.PostUser> postPersonMap = (Map<String, PostInfo.PostUser>) operateObjectMap.get(CHOOSE_PERSON);
		Set<Map.Entry<String, PostInfo.PostUser>> personMap = postPersonMap.entrySet();
		for (Iterator<Map.Entry<String, PostInfo.PostUser>> iterator = personMap.iterator(); iterator.hasNext();) {
		    Map.Entry<String, PostInfo.PostUser> entry = iterator.next();
		    String postCode = entry.getKey();// 获取岗位代码
		    if(postCode.equals(PostId)){
		    	return entry.getValue().getYhdm();
		    }
		}
		
		return "";
		
	}
	
	public void clearPersonPost() {
		
		personPostMap.clear();
	}
	
	/**
	 * Counts how many entries of operateTypeList precede the per-post entries, as its size minus
	 * the size of nextPosts; for example 5 and 3 give 2. Both lists must be set before this is
	 * called.
	 */
	public int getPostUserFirstPosition() {
		
		return operateTypeList.size() - nextPosts.size();
	}

	public boolean isLastPost() {
		return isLastPost;
	}

	public void setLastPost(boolean isLastPost) {
		this.isLastPost = isLastPost;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	public void setCurrentStep(int currentStep) {
		this.currentStep = currentStep;
	}

	
	public String getJoinMode() {
		return joinMode;
	}

	public void setJoinMode(String joinMode) {
		this.joinMode = joinMode;
	}

	public String getNextActId() {
		
		String nextId = "";
		// Parallel activities and sign mode return "" without touching nextActId; CUSTOMPOST
		// returns the chosen NextPost's id.
		if((!TextUtils.isEmpty(ackindStr) && ackindStr.equals("PARALLELACTKIND")) || signFlag){
			nextId = "";  //并行活动或signFlag为真时下一岗位活动标识为空
		}else if(!TextUtils.isEmpty(ackindStr) && ackindStr.equals("CUSTOMPOST")){
			NextPost nextPost = getNextPost();
			nextId = nextPost.getPostId();
		}else{
			final Map<String, PostInfo.PostUser> postPersonMap = (Map<String, PostInfo.PostUser>) operateObjectMap.get(CHOOSE_PERSON);
			Set<String> postCodes = postPersonMap.keySet();
			// The loop ends on the last key in HashMap order, which is unspecified when several
			// posts are chosen, and stores it in nextActId, replacing any value setNextActId put
			// there. An empty map leaves nextActId at its previous value.
			for (String postCode : postCodes) {	//取最后一个岗位代码
				nextActId = postCode;
			}
			nextId = nextActId;
		}
		return nextId;
	}

	public void setNextActId(String nextActId) {
		this.nextActId = nextActId;
	}

	public String getSignRule() {
		return signRule;
	}

	public void setSignRule(String signRule) {
		this.signRule = signRule;
	}
	
	
	
}
