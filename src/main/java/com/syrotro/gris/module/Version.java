/*
 * Holds the current and new client version numbers, the update text, the new server version and
 * related version lists and maps. isUpdate compares the two client version strings segment by
 * segment. Both client version numbers must be set before isUpdate is called.
 */
package com.syrotro.gris.module;

import java.util.List;
import java.util.Map;


/**
 * 业务分类:版本信息
 */
public class Version {

    private String currClientVersionNo;

    private String newClientVersionNo;

    private String updateInfoContent;

    private String newServerVersionNo;
    
    private List<AVersion> AversionList;
    
    private Map<String,AndroidVersionInfo> androidVersionInfoMap;

    /**
     * 版本号正则表达式:点
     */
    private final String VERAION_NO_REGULAR_EXPRESSION = "\\.";

    /**
     * 是否更新
     */
    private boolean isUpdate;

    
    /**
     * 获取当前客户端版号
     * @return 当前客户端版号
     */
    public String getCurrClientVersionNo() {
        return currClientVersionNo;
    }

    /**
     * 设置当前客户端版号
     * @param currClientVersionNo 当前客户端版号
     */
    public void setCurrClientVersionNo(String currClientVersionNo) {
        this.currClientVersionNo = currClientVersionNo;
    }


    /**
     * 获取新客户端版号
     * @return 新客户端版号
     */
    public String getNewClientVersionNo() {
        return newClientVersionNo;
    }

    /**
     * 设置新客户端版号
     * @param newClientVersionNo 新客户端版号
     */
    public void setNewClientVersionNo(String newClientVersionNo) {
        this.newClientVersionNo = newClientVersionNo;
    }


    /**
     * 获取新版本信息内容
     * @return 新版本信息内容
     */
    public String getUpdateInfoContent() {
        return updateInfoContent;
    }

    /**
     * 设置新版本信息内容
     * @param updateInfoContent 新版本信息内容
     */
    public void setUpdateInfoContent(String updateInfoContent) {
        this.updateInfoContent = updateInfoContent;
    }


    /**
     * 获取新版本服务端版本号
     * @return 新服务端版号
     */
    public String getNewServerVersionNo() {
        return newServerVersionNo;
    }

    /**
     * 设置新版本服务端版本号
     * @param newServerVersionNo 新服务端版号
     */
    public void setNewServerVersionNo(String newServerVersionNo) {
        this.newServerVersionNo = newServerVersionNo;
    }
    
	public List<AVersion> getAversionList() {
		return AversionList;
	}
	
	public void setAversionList(List<AVersion> aversionList) {
		AversionList = aversionList;
	}
	
	
	
	public Map<String, AndroidVersionInfo> getAndroidVersionInfoMap() {
		return androidVersionInfoMap;
	}

	public void setAndroidVersionInfoMap(
			Map<String, AndroidVersionInfo> androidVersionInfoMap) {
		this.androidVersionInfoMap = androidVersionInfoMap;
	}

	/**
     * 检查客户端版号是否需要进行更新
     * @return true：更新；false：无需更新
     */
    public boolean isUpdate() {

        // The flag is reset on every call, so the result depends only on the two version strings
        // at that moment. A null version number makes the next split throw NullPointerException
        // outside the try.
        isUpdate = false;
        // Splitting on "\\." treats the dot literally, so "1.2.10" becomes ["1","2","10"].
        String[] splitCurrClientVersion = getCurrClientVersionNo().split(VERAION_NO_REGULAR_EXPRESSION);
        String[] splitNewClientVersion = getNewClientVersionNo().split(VERAION_NO_REGULAR_EXPRESSION);

        //进行版号升级检查
        try {
            // The loop runs over the new version's segments and compares them as text. Any
            // difference means an update, whether the new segment is higher or lower; for example,
            // current "1.9" with new "1.10" gives true. Segments that exist only in the current
            // version are ignored, so current "1.2.3" with new "1.2" gives false.
            for (int i = 0; i < splitNewClientVersion.length; i++) {
                if (!splitCurrClientVersion[i].equals(splitNewClientVersion[i])) {
                    isUpdate = true;
                    break;
                }
            }
        } catch (Exception e) {
            // When the current version has fewer segments and all shared segments match, indexing
            // past its end lands here and the method returns false; for example, current "1.2"
            // with new "1.2.1".
            new Exception("客户端更新出错，版本不兼容，请重新下载客户端安装");
        }

        return isUpdate;
    }

}
