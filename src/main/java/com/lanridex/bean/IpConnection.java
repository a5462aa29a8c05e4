/*
 * A registry of server endpoint URLs plus three per-session identifiers, all held in static
 * fields. The URL fields have getters only, so they stay fixed. Several URLs end with a slash,
 * which indicates that callers append an id or path segment before sending a request. DEVICE_ID,
 * requestSessionId and userID are the only values with setters; they start as empty strings rather
 * than null and are shared by all code in the process.
 */
package com.lanridex.bean;

/**
 *网络接口以及用户标识
 * 
 */
public class IpConnection {

	
	/**
	 * Game endpoints: download count, favourite games list, and, below, play history, game info,
	 * review and listing.
	 */
	private static String game_count_external = "http://vr.contenthub.example/user/down/add";
	private static String game_collect_external = "http://vr.contenthub.example/user/favorite/game/toList";
	/**
	 * Four guide endpoints; their getters are numbered main, 1, 2 and 3.
	 */
	private static String guide_main_external = "http://vr.contenthub.example/other/guide/one";
	private static String guide_1_external = "http://vr.contenthub.example/other/guide/two";
	private static String guide_2_external = "http://vr.contenthub.example/other/guide/three";
	private static String guide_3_external = "http://vr.contenthub.example/other/guide/four";
	private static String play_history_external = "http://vr.contenthub.example/user/viewHistory/add";
	/**
	 * Ends with a slash, so an identifier is appended by the caller; the same holds for
	 * game_show_external and game_list_external.
	 */
	private static String game_info_external = "http://vr.contenthub.example/game/show/";
	private static String game_review_add_external = "http://vr.contenthub.example/review/game/add";
	private static String game_show_external = "http://vr.contenthub.example/game/toShow/";
	private static String game_list_external = "http://vr.contenthub.example/game/toList/";

	/**
	 * The same URL as media_external, so getMedia_detail_external and getMedia_external return
	 * identical strings.
	 */
	private static String media_detail_external = "http://vr.contenthub.example/media/detail/";
	private static String adduser_tag_external = "http://vr.contenthub.example/user/tag/add";
	/**
	 * user_tag_external and tag_list_external also end with a slash and take a trailing segment.
	 */
	private static String user_tag_external = "http://vr.contenthub.example/user/tag/queryUserTag/";
	private static String tag_list_external = "http://vr.contenthub.example/user/tag/queryTagList/";
	private static String review_external = "http://vr.contenthub.example/review/add";
	/**
	 * Account update endpoints, split into phone, password and other profile fields.
	 */
	private static String updatePhone_external = "http://vr.contenthub.example/user/update/phone";
	private static String updatePassword_external = "http://vr.contenthub.example/user/update/password";
	private static String updateUser_external = "http://vr.contenthub.example/user/update/other";
	/**
	 * Ends with a slash, so the caller appends a segment.
	 */
	private static String obtain_external = "http://vr.contenthub.example/user/obtain/info/";
	private static String media_external = "http://vr.contenthub.example/media/detail/";
	private static String search_external = "http://vr.contenthub.example/media/search";
	/**
	 * SMS code validation; sendCode_external below ends with a slash and takes an appended
	 * segment.
	 */
	private static String validateCode_external = "http://vr.contenthub.example/user/validate/sms/code";
	private static String sendCode_external = "http://vr.contenthub.example/user/send/code/";
	/**
	 * Favourites and view-history list endpoints for media, separate from the game-specific
	 * favourites list above.
	 */
	private static String collect_external = "http://vr.contenthub.example/user/favorite/toList";
	private static String history_external = "http://vr.contenthub.example/user/viewHistory/toList";
	private static String login_external = "http://vr.contenthub.example/user/login";
	private static String register_external = "http://vr.contenthub.example/user/register";
	private static String snap_external = "http://vr.contenthub.example/user/obtain/snap";
	/**
	 * classifyList_external and particular_external end with a slash and need a trailing segment.
	 */
	private static String classifyList_external = "http://vr.contenthub.example/media/list/";
	private static String uploadImg_external = "http://vr.contenthub.example/user/update/image";
	/**
	 * Returned by both getUserNameUnique_external and getJudageUniqueUserName_internal.
	 */
	private static String userNameUnique_external = "http://vr.contenthub.example/user/unique/name";
	private static String postLoginInfo_external = "http://vr.contenthub.example/user/open/login";
	private static String particular_external = "http://vr.contenthub.example/media/show/";
	/**
	 * Unlike the other list endpoints, the category segment here is part of the fixed URL.
	 */
	private static String Hot_external = "http://vr.contenthub.example/media/index/HOT";
	private static String choiceness_external = "http://vr.contenthub.example/game/to/chosen";
	/**
	 * Empty string until setDEVICE_ID is called, so callers see "" rather than null before then.
	 */
	private static String DEVICE_ID = "";
	private static String requestSessionId = "";
	/**
	 * Separate from AppData's userId; setting one does not change the other.
	 */
	private static String userID = "";
	
	public static String getGame_count_external() {
		return game_count_external;
	}
	public static String getGame_collect_external() {
		return game_collect_external;
	}
	public static String getGuide_main_external() {
		return guide_main_external;
	}
	public static String getGuide_1_external() {
		return guide_1_external;
	}
	public static String getGuide_2_external() {
		return guide_2_external;
	}
	public static String getGuide_3_external() {
		return guide_3_external;
	}
	public static String getPlay_history_external() {
		return play_history_external;
	}
	public static String getGame_info_external() {
		return game_info_external;
	}
	public static String getGame_review_add_external() {
		return game_review_add_external;
	}
	public static String getGame_show_external() {
		return game_show_external;
	}
	public static String getGame_list_external() {
		return game_list_external;
	}
	public static String getMedia_detail_external() {
		return media_detail_external;
	}
	public static String getAdduser_tag_external() {
		return adduser_tag_external;
	}
	public static String getUser_tag_external() {
		return user_tag_external;
	}
	public static String getTag_list_external() {
		return tag_list_external;
	}
	public static String getReview_external() {
		return review_external;
	}
	public static String getUpdatePhone_external() {
		return updatePhone_external;
	}
	public static String getUpdatePassword_external() {
		return updatePassword_external;
	}
	public static String getUpdateUser_external() {
		return updateUser_external;
	}
	public static String getMedia_external() {
		return media_external;
	}
	public static String getSearch_external() {
		return search_external;
	}
	public static String getValidateCode_external() {
		return validateCode_external;
	}
	public static String getSendCode_external() {
		return sendCode_external;
	}
	public static String getCollect_external() {
		return collect_external;
	}
	public static String getLogin_external() {
		return login_external;
	}
	public static String getRegister_external() {
		return register_external;
	}
	public static String getSnap_external() {
		return snap_external;
	}
	public static String getClassifyList_external() {
		return classifyList_external;
	}
	public static String getUploadImg_external() {
		return uploadImg_external;
	}
	public static String getUserNameUnique_external() {
		return userNameUnique_external;
	}
	/**
	 * Despite the _internal suffix, it returns the same string as getUserNameUnique_external.
	 */
	public static String getJudageUniqueUserName_internal() {
		return userNameUnique_external;
	}
	public static String getChoiceness_external() {
		return choiceness_external;
	}
	public static String getHot_external() {
		return Hot_external;
	}
	public static String getParticular_external() {
		return particular_external;
	}
	public static String getPostLoginInfo_external() {
		return postLoginInfo_external;
	}
	public static String getUserID() {
		return userID;
	}
	public static void setUserID(String userID) {
		IpConnection.userID = userID;
	}
	public static String getDEVICE_ID() {
		return DEVICE_ID;
	}
	public static void setDEVICE_ID(String dEVICE_ID) {
		DEVICE_ID = dEVICE_ID;
	}
	public static String getRequestSessionId() {
		return requestSessionId;
	}
	public static void setRequestSessionId(String requestSessionId) {
		IpConnection.requestSessionId = requestSessionId;
	}
	public static String getHistory_external() {
		return history_external;
	}
	public static String getObtain_external() {
		return obtain_external;
	}

}
