/*
 * Holds fixed integer identifiers, grouped by kind into static nested classes, in the shape of an
 * Android resource class, so that other code can name a resource through a constant instead of a
 * bare number. Nothing here has state, methods or a required call order: each scalar is a
 * compile-time constant that Java copies into every class that reads it, so changing a value only
 * takes effect in callers that are recompiled. The int arrays under Styleable are the exception;
 * they are real fields built once when that nested class is first initialized. Their companion
 * index constants give positions within those arrays.
 */
package com.syrotro.android.tools;

/**
 * Every member is a static nested class, so callers refer to values as R2.Group.name and never
 * need an instance of R2.
 */
public final class R2 {
	/**
	 * Layout values all share one high-order prefix, distinct from the prefixes used by the other
	 * groups. That keeps layout numbers from colliding with view or string numbers, and a new
	 * entry should keep the same prefix.
	 */
	public static final class Layout {
	    public static final int capture = 0x7f09001b;

	    public static final int encode = 0x7f090023;

	    public static final int error_info_dialog = 0x7f090024;

	    public static final int error_info_layout = 0x7f090025;
	    
	    /**
	     * Because this is a constant variable, a caller that compiled against the old number keeps
	     * using it until that caller is rebuilt.
	     */
	    public static final int sangvpn_sms = 0x7f090079;

	  }
	
	/**
	 * View identifiers all share one prefix and rise in value from top to bottom in source order.
	 * Java does not need that order, since each field is independent, but it makes a misplaced or
	 * repeated number easier to spot.
	 */
	public static final class Id {
	    public static final int barcode_image_view = 0x7f08002e;

	    public static final int close_btn = 0x7f0800a9;

	    public static final int contents_supplement_text_view = 0x7f0800b0;

	    public static final int contents_text_view = 0x7f0800b1;

	    public static final int decode = 0x7f0800b5;

	    public static final int decode_failed = 0x7f0800b6;

	    public static final int decode_succeeded = 0x7f0800b7;

	    /**
	     * The field name is kept exactly as written because callers refer to it by that spelling.
	     * Renaming it would break every use at compile time.
	     */
	    public static final int error_info_messgae = 0x7f0800ec;

	    public static final int error_info_open_stacktrace_btn = 0x7f0800ed;

	    public static final int error_info_open_stacktrace_rl = 0x7f0800ee;

	    public static final int error_info_stacktrace = 0x7f0800ef;

	    public static final int error_info_stacktrace_sv = 0x7f0800f0;

	    public static final int format_text_view = 0x7f080100;

	    public static final int image_view = 0x7f08011c;

	    public static final int launch_product_query = 0x7f080134;

	    public static final int menu_encode = 0x7f080165;

	    public static final int menu_help = 0x7f080166;

	    public static final int menu_history = 0x7f080167;

	    public static final int menu_settings = 0x7f080168;

	    public static final int menu_share = 0x7f080169;

	    public static final int meta_text_view = 0x7f08016a;

	    public static final int meta_text_view_label = 0x7f08016b;

	    public static final int preview_view = 0x7f08017a;

	    public static final int quit = 0x7f0801b3;

	    public static final int restart_preview = 0x7f0801c0;

	    public static final int result_button_view = 0x7f0801c1;

	    public static final int result_view = 0x7f0801c2;

	    public static final int return_scan_result = 0x7f0801c3;
	    
	    /**
	     * These two entries sit next to each other with consecutive values, 0x7f0801cb and
	     * 0x7f0801cc. No gap is left between them for inserting another id.
	     */
	    public static final int sang_vpn_sms_again_btn = 0x7f0801cb;
	    public static final int sang_vpn_sms_code_et = 0x7f0801cc;
	    
	    public static final int status_view = 0x7f080233;

	    public static final int time_text_view = 0x7f08024c;

	    public static final int type_text_view = 0x7f0802af;

	    public static final int viewfinder_view = 0x7f0802ca;

	  }
	/**
	 * A single entry; like the other groups, Raw has its own prefix, unrelated to the String or Id
	 * numbers.
	 */
	public static final class Raw {
	    public static final int beep = 0x7f0c0000;
	  }
	/**
	 * This nested class is named String, so inside R2 the simple name String refers to R2.String
	 * rather than java.lang.String. Any code added to R2 that needs text must write
	 * java.lang.String in full.
	 */
	public static final class String {
	    public static final int app_name = 0x7f0d0042;

	    public static final int app_picker_name = 0x7f0d0043;

	    public static final int bing_device_url = 0x7f0d005b;

	    public static final int bookmark_picker_name = 0x7f0d005c;

	    public static final int button_add_calendar = 0x7f0d005d;

	    public static final int button_add_contact = 0x7f0d005e;

	    public static final int button_book_search = 0x7f0d005f;

	    public static final int button_cancel = 0x7f0d0060;

	    public static final int button_custom_product_search = 0x7f0d0061;

	    public static final int button_dial = 0x7f0d0062;

	    public static final int button_email = 0x7f0d0063;

	    public static final int button_get_directions = 0x7f0d0064;

	    public static final int button_mms = 0x7f0d0065;

	    public static final int button_ok = 0x7f0d0066;

	    public static final int button_open_browser = 0x7f0d0067;

	    public static final int button_product_search = 0x7f0d0068;

	    public static final int button_search_book_contents = 0x7f0d0069;

	    public static final int button_share_app = 0x7f0d006a;

	    public static final int button_share_bookmark = 0x7f0d006b;

	    public static final int button_share_by_email = 0x7f0d006c;

	    public static final int button_share_by_sms = 0x7f0d006d;

	    public static final int button_share_clipboard = 0x7f0d006e;

	    public static final int button_share_contact = 0x7f0d006f;

	    public static final int button_show_map = 0x7f0d0070;

	    public static final int button_sms = 0x7f0d0071;

	    public static final int button_web_search = 0x7f0d0072;

	    public static final int button_wifi = 0x7f0d0073;

	    public static final int contents_contact = 0x7f0d0084;

	    public static final int contents_email = 0x7f0d0085;

	    public static final int contents_location = 0x7f0d0086;

	    public static final int contents_phone = 0x7f0d0087;

	    public static final int contents_sms = 0x7f0d0088;

	    public static final int contents_text = 0x7f0d0089;

	    /**
	     * The desc entries follow text sort order, not numeric suffix order, and the values rise
	     * with that order. For example desc14 is 0x7f0d009c, while desc2 comes right after it at
	     * 0x7f0d009d, so the number in a name says nothing about relative value.
	     */
	    public static final int desc1 = 0x7f0d0097;

	    public static final int desc10 = 0x7f0d0098;

	    public static final int desc11 = 0x7f0d0099;

	    public static final int desc12 = 0x7f0d009a;

	    public static final int desc13 = 0x7f0d009b;

	    public static final int desc14 = 0x7f0d009c;

	    public static final int desc2 = 0x7f0d009d;

	    public static final int desc3 = 0x7f0d009e;

	    public static final int desc4 = 0x7f0d009f;

	    public static final int desc5 = 0x7f0d00a0;

	    public static final int desc6 = 0x7f0d00a1;

	    public static final int desc7 = 0x7f0d00a2;

	    public static final int desc8 = 0x7f0d00a3;

	    public static final int desc9 = 0x7f0d00a4;

	    /**
	     * Values in this class are not contiguous: done is 0x7f0d00a7 directly after desc9 at
	     * 0x7f0d00a4. The skipped numbers are simply not declared here.
	     */
	    public static final int done = 0x7f0d00a7;

	    public static final int emptytext = 0x7f0d00b4;

	    public static final int history_clear_one_history_text = 0x7f0d00cb;

	    public static final int history_clear_text = 0x7f0d00cc;

	    public static final int history_email_title = 0x7f0d00cd;

	    public static final int history_empty = 0x7f0d00ce;

	    public static final int history_empty_detail = 0x7f0d00cf;

	    public static final int history_send = 0x7f0d00d0;

	    public static final int history_title = 0x7f0d00d1;

	    public static final int http_header_context = 0x7f0d00f1;

	    public static final int lockscreen_access_pattern_cell_added = 0x7f0d00ff;

	    public static final int lockscreen_access_pattern_cleared = 0x7f0d0100;

	    public static final int lockscreen_access_pattern_detected = 0x7f0d0101;

	    public static final int lockscreen_access_pattern_start = 0x7f0d0102;

	    public static final int login_user_info = 0x7f0d010c;

	    public static final int menu_encode_mecard = 0x7f0d0110;

	    public static final int menu_encode_vcard = 0x7f0d0111;

	    public static final int menu_help = 0x7f0d0112;

	    public static final int menu_history = 0x7f0d0113;

	    public static final int menu_settings = 0x7f0d0114;

	    public static final int menu_share = 0x7f0d0115;

	    public static final int msg_bulk_mode_scanned = 0x7f0d011a;

	    public static final int msg_camera_framework_bug = 0x7f0d011b;

	    public static final int msg_default_format = 0x7f0d011c;

	    public static final int msg_default_meta = 0x7f0d011d;

	    public static final int msg_default_mms_subject = 0x7f0d011e;

	    public static final int msg_default_status = 0x7f0d011f;

	    public static final int msg_default_time = 0x7f0d0120;

	    public static final int msg_default_type = 0x7f0d0121;

	    public static final int msg_encode_contents_failed = 0x7f0d0122;

	    public static final int msg_google_books = 0x7f0d0123;

	    public static final int msg_google_product = 0x7f0d0124;

	    public static final int msg_intent_failed = 0x7f0d0125;

	    public static final int msg_redirect = 0x7f0d0127;

	    public static final int msg_sbc_book_not_searchable = 0x7f0d0128;

	    public static final int msg_sbc_failed = 0x7f0d0129;

	    public static final int msg_sbc_no_page_returned = 0x7f0d012a;

	    public static final int msg_sbc_page = 0x7f0d012b;

	    public static final int msg_sbc_results = 0x7f0d012c;

	    public static final int msg_sbc_searching_book = 0x7f0d012d;

	    public static final int msg_sbc_snippet_unavailable = 0x7f0d012e;

	    public static final int msg_share_explanation = 0x7f0d012f;

	    public static final int msg_share_text = 0x7f0d0130;

	    public static final int msg_sure = 0x7f0d0131;

	    public static final int msg_unmount_usb = 0x7f0d0132;

	    public static final int preferences_actions_title = 0x7f0d0143;

	    public static final int preferences_auto_focus_title = 0x7f0d0144;

	    public static final int preferences_bulk_mode_summary = 0x7f0d0145;

	    public static final int preferences_bulk_mode_title = 0x7f0d0146;

	    public static final int preferences_copy_to_clipboard_title = 0x7f0d0147;

	    public static final int preferences_custom_product_search_summary = 0x7f0d0148;

	    public static final int preferences_custom_product_search_title = 0x7f0d0149;

	    public static final int preferences_decode_1D_title = 0x7f0d014a;

	    public static final int preferences_decode_Data_Matrix_title = 0x7f0d014b;

	    public static final int preferences_decode_QR_title = 0x7f0d014c;

	    public static final int preferences_device_bug_workarounds_title = 0x7f0d014d;

	    public static final int preferences_disable_continuous_focus_summary = 0x7f0d014e;

	    public static final int preferences_disable_continuous_focus_title = 0x7f0d014f;

	    public static final int preferences_disable_exposure_title = 0x7f0d0150;

	    public static final int preferences_front_light_auto = 0x7f0d0151;

	    public static final int preferences_front_light_off = 0x7f0d0152;

	    public static final int preferences_front_light_on = 0x7f0d0153;

	    public static final int preferences_front_light_summary = 0x7f0d0154;

	    public static final int preferences_front_light_title = 0x7f0d0155;

	    public static final int preferences_general_title = 0x7f0d0156;

	    public static final int preferences_invert_scan_summary = 0x7f0d0157;

	    public static final int preferences_invert_scan_title = 0x7f0d0158;

	    public static final int preferences_name = 0x7f0d0159;

	    public static final int preferences_play_beep_title = 0x7f0d015a;

	    public static final int preferences_remember_duplicates_summary = 0x7f0d015b;

	    public static final int preferences_remember_duplicates_title = 0x7f0d015c;

	    public static final int preferences_result_title = 0x7f0d015d;

	    public static final int preferences_scanning_title = 0x7f0d015e;

	    public static final int preferences_search_country = 0x7f0d015f;

	    public static final int preferences_supplemental_summary = 0x7f0d0160;

	    public static final int preferences_supplemental_title = 0x7f0d0161;

	    public static final int preferences_try_bsplus = 0x7f0d0162;

	    public static final int preferences_try_bsplus_summary = 0x7f0d0163;

	    public static final int preferences_vibrate_title = 0x7f0d0164;

	    /**
	     * Each constant stands alone, so removing one only breaks the callers that name it and
	     * never shifts the values of its neighbours.
	     */
	    public static final int reset = 0x7f0d017c;

	    public static final int result_address_book = 0x7f0d017d;

	    public static final int result_calendar = 0x7f0d017e;

	    public static final int result_email_address = 0x7f0d017f;

	    public static final int result_geo = 0x7f0d0180;

	    public static final int result_isbn = 0x7f0d0181;

	    public static final int result_product = 0x7f0d0182;

	    public static final int result_sms = 0x7f0d0183;

	    public static final int result_tel = 0x7f0d0184;

	    public static final int result_text = 0x7f0d0185;

	    public static final int result_uri = 0x7f0d0186;

	    public static final int result_wifi = 0x7f0d0187;

	    public static final int txt_login_1 = 0x7f0d01c1;

	    public static final int wifi_changing_network = 0x7f0d01e9;

	    public static final int wifi_ssid_label = 0x7f0d01ea;

	    public static final int wifi_type_label = 0x7f0d01eb;

	    /**
	     * This pair is listed out of numeric order: sang_vpn_sms_title is 0x7f0d018c and
	     * sang_vpn_sms_again is 0x7f0d018b. That is harmless, because only the name-to-value
	     * binding matters, not declaration order.
	     */
	    public static final int sang_vpn_sms_title = 0x7f0d018c;
	    public static final int sang_vpn_sms_again = 0x7f0d018b;
	    
	    public static final int sbc_name = 0x7f0d018d;
	    
	    /**
	     * The step entries again rise in text sort order. For example ele19 is 0x7f0d01fe, ele2 is
	     * 0x7f0d01ff and ele20 is 0x7f0d0200, so the run crosses from the 0x1xx to the 0x2xx range
	     * partway through.
	     */
	    public static final int yg_changepwd_step_1 = 0x7f0d01f1;
		public static final int yg_changepwd_step_2 = 0x7f0d01f2;
		public static final int yg_changepwd_step_3 = 0x7f0d01f3;
		public static final int yg_changepwd_step_ele1 = 0x7f0d01f4;
		public static final int yg_changepwd_step_ele10 = 0x7f0d01f5;
		public static final int yg_changepwd_step_ele11 = 0x7f0d01f6;
		public static final int yg_changepwd_step_ele12 = 0x7f0d01f7;
		public static final int yg_changepwd_step_ele13 = 0x7f0d01f8;
		public static final int yg_changepwd_step_ele14 = 0x7f0d01f9;
		public static final int yg_changepwd_step_ele15 = 0x7f0d01fa;
		public static final int yg_changepwd_step_ele16 = 0x7f0d01fb;
		public static final int yg_changepwd_step_ele17 = 0x7f0d01fc;
		public static final int yg_changepwd_step_ele18 = 0x7f0d01fd;
		public static final int yg_changepwd_step_ele19 = 0x7f0d01fe;
		public static final int yg_changepwd_step_ele2 = 0x7f0d01ff;
		public static final int yg_changepwd_step_ele20 = 0x7f0d0200;
		public static final int yg_changepwd_step_ele21 = 0x7f0d0201;
		public static final int yg_changepwd_step_ele22 = 0x7f0d0202;
		public static final int yg_changepwd_step_ele23 = 0x7f0d0203;
		public static final int yg_changepwd_step_ele24 = 0x7f0d0204;
		public static final int yg_changepwd_step_ele25 = 0x7f0d0205;
		/**
		 * ele2_alert sorts after ele25 as text, so it takes 0x7f0d0206, between ele25 (0x7f0d0205)
		 * and ele3 (0x7f0d0207).
		 */
		public static final int yg_changepwd_step_ele2_alert = 0x7f0d0206;
		public static final int yg_changepwd_step_ele3 = 0x7f0d0207;
		public static final int yg_changepwd_step_ele4 = 0x7f0d0208;
		public static final int yg_changepwd_step_ele5 = 0x7f0d0209;
		public static final int yg_changepwd_step_ele6 = 0x7f0d020a;
		public static final int yg_changepwd_step_ele7 = 0x7f0d020b;
		public static final int yg_changepwd_step_ele8 = 0x7f0d020c;
		public static final int yg_changepwd_step_ele9 = 0x7f0d020d;
		
		/**
		 * From here to the end of the class the values are scattered, for example today at
		 * 0x7f0d01bb, then yesterday at 0x7f0d01f0, then earlier at 0x7f0d00ae. A maintainer
		 * checking for a repeated number must search the whole class rather than rely on order.
		 */
		public static final int security_setting_info = 0x7f0d018f;
		
		public static final int setting_info = 0x7f0d01a1;
		
		public static final int today = 0x7f0d01bb;
		
		public static final int yesterday = 0x7f0d01f0;
		
		public static final int earlier = 0x7f0d00ae;
		
		public static final int with_in_a_week = 0x7f0d01ed;
		
		public static final int with_in_a_month = 0x7f0d01ec;
		
		public static final int with_in_half_of_a_year = 0x7f0d01ee;

	  }
	/**
	 * Style values share their own prefix, separate from the string and layout groups. The spacing
	 * inside the field declarations varies, but that has no effect on the values.
	 */
	public static final class Style {
	    public static final int AppBaseTheme = 0x7f0e0001;
	    public static final int AppTheme = 0x7f0e0002;
	    public static final int CaptureTheme = 0x7f0e0004;
	    public static final int ResultButton = 0x7f0e0007;
	    public static final int ShareButton = 0x7f0e0008;
	    /**
	     * The name is kept as it stands, because callers and the matching styleable entries below
	     * refer to this spelling.
	     */
	    public static final int Widget_GifMoviewView =  0x7f0e000d;
	    
	    public static final int yg_changepwd_edit= 0x7f0e0016;
		public static final int yg_changepwd_edit_desc= 0x7f0e0017;
		public static final int yg_changepwd_edit_desc_concat= 0x7f0e0018;
		public static final int yg_changepwd_edit_titme= 0x7f0e0019;
		public static final int yg_changepwd_edit_warn= 0x7f0e001a;
		public static final int yg_changepwd_help= 0x7f0e001b;
	  }
	
	/**
	 * The trailing 2 in this name and in Color2 and Drawable2 is part of the identifier, so
	 * callers must write R2.Xml2, R2.Color2 and R2.Drawable2.
	 */
	public static final class Xml2 {
	    public static final int preferences = 0x7f100001;
	  }
	
	/**
	 * Colour values sit in one narrow prefix and rise in declaration order, from 0x7f050007 to
	 * 0x7f050040.
	 */
	public static final class Color2{

		public static final int contents_text = 0x7f050007;
		public static final int encode_view = 0x7f05000c;
		public static final int possible_result_points = 0x7f050029;
		public static final int result_minor_text = 0x7f05002d;
		public static final int result_points = 0x7f05002e;
		public static final int result_text = 0x7f05002f;
		public static final int result_view = 0x7f050030;
		public static final int status_text = 0x7f050035;
		public static final int transparent = 0x7f050039;
		public static final int viewfinder_laser = 0x7f05003f;
		public static final int viewfinder_mask = 0x7f050040;
	}
	
	/**
	 * Menu entries reuse the names capture and encode from Layout but with different numbers,
	 * 0x7f0a0000 against 0x7f09001b for capture. The enclosing class, not the name, decides which
	 * value a caller gets.
	 */
	public static final class Menu {
	    public static final int capture = 0x7f0a0000;
	    public static final int encode = 0x7f0a0001;
	  }
	
	
	
	/**
	 * Each array lists attribute numbers, and each plain int that follows it is an index into that
	 * array. An index constant is only correct while the array keeps its element order, so
	 * reordering or inserting elements requires renumbering the matching indexes.
	 */
	public static final class Styleable {
		  /**
		   * A one-element array, so its only valid index is 0, which is what
		   * CustomTheme_gifMoviewViewStyle holds.
		   */
		  public static final int[] CustomTheme = {0x7f04000e};

		  public static final int CustomTheme_gifMoviewViewStyle = 0;

		  /**
		   * Two attributes: reading index GifMoviewView_gif (0) yields 0x7f04000d, and index
		   * GifMoviewView_paused (1) yields 0x7f040014. Any index of 2 or more would throw
		   * ArrayIndexOutOfBoundsException.
		   */
		  public static final int[] GifMoviewView = {
		    0x7f04000d, 0x7f040014
		  };

		  public static final int GifMoviewView_gif = 0;

		  public static final int GifMoviewView_paused = 1;

		  /**
		   * Like CustomTheme, this holds a single element, so HandyTextView_font_scale must stay
		   * 0.
		   */
		  public static final int[] HandyTextView = {0x7f04000c};

		  public static final int HandyTextView_font_scale = 0;

		  /**
		   * Four attributes in ascending numeric order. The indexes below run 0 to 3 in the same
		   * order, so path_color (2) selects 0x7f040012.
		   */
		  public static final int[] LockPatternView = {
		    0x7f040001, 0x7f04000f, 0x7f040012, 0x7f040013
		  };

		  public static final int LockPatternView_aspect = 0;

		  public static final int LockPatternView_indicator_code_lock_point = 1;

		  public static final int LockPatternView_path_color = 2;

		  /**
		   * This index, 3, is the last valid one for LockPatternView. A fifth attribute would need
		   * a new array element and a new index of 4.
		   */
		  public static final int LockPatternView_path_error_color = 3;
		}
	
	/**
	 * Drawable values share one prefix and rise in text sort order of their names. Several
	 * consecutive numbers are skipped between entries, for example 0x7f0700b9 to 0x7f0700ba is
	 * contiguous while 0x7f0700bc to 0x7f0700f0 is not.
	 */
	public static final class Drawable2{

		public static final int btn_code_lock_default_holo = 0x7f070035;
		public static final int btn_code_lock_touched_holo = 0x7f070036;
		public static final int error_detail_btn_bg = 0x7f070053;
		public static final int ic_launcher = 0x7f070073;
		public static final int indicator_code_lock_drag_direction_green_up = 0x7f07007b;
		public static final int indicator_code_lock_drag_direction_red_up = 0x7f07007c;
		public static final int indicator_code_lock_point_area_default_holo = 0x7f07007d;
		public static final int indicator_code_lock_point_area_green_holo = 0x7f07007e;
		public static final int indicator_code_lock_point_area_red_holo = 0x7f07007f;
		public static final int launcher_icon = 0x7f07008e;
		public static final int selector_edit_ygchange_pwd = 0x7f0700aa;
		public static final int selector_ygchange_pwd_comfigm = 0x7f0700ae;
		public static final int shape_edit_ygchange_pwd_error = 0x7f0700b7;
		public static final int shape_edit_ygchange_pwd_focus = 0x7f0700b8;
		public static final int shape_edit_ygchange_pwd_none = 0x7f0700b9;
		public static final int shape_msmcode_ygchange_pwd_focus = 0x7f0700ba;
		public static final int shape_msmcode_ygchange_pwd_none = 0x7f0700bb;
		public static final int shape_msmcode_ygchange_pwd_parse = 0x7f0700bc;
		/**
		 * The digits in these names are kept as they stand. The values rise with text order, so
		 * yg_chg_pwd1139 at 0x7f0700f0 precedes yg_chg_pwd438 at 0x7f0700f4.
		 */
		public static final int yg_chg_pwd1139 = 0x7f0700f0;
		public static final int yg_chg_pwd1739 = 0x7f0700f1;
		public static final int yg_chg_pwd438 = 0x7f0700f4;
		public static final int yg_chg_pwd4982 = 0x7f0700f5;
		public static final int yg_chg_pwd723 = 0x7f0700f6;
		public static final int yg_chg_pwd8009 = 0x7f0700f7;
	}

}
