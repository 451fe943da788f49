package com.zallarix.buglysdk;

public final class R {
	private R() {}
	
	public static final class layout {
		public static final int apm_sdk_block_detail = 0x7f0a001c;
		public static final int apm_sdk_block_list = 0x7f0a001d;
		public static final int apm_sdk_block_list_item = 0x7f0a001e;
		public static final int apm_sdk_detail_line_chart = 0x7f0a001f;
		public static final int apm_sdk_float_basedata = 0x7f0a0020;
		public static final int apm_sdk_menu_fragment = 0x7f0a0021;
		public static final int apm_sdk_qa_popwindow = 0x7f0a0022;
		public static final int apm_sdk_qa_upload_args_pop = 0x7f0a0023;

		private layout() {}
	}

	public static final class string {
		public static final int app_name = 0x7f0c001c;

		private string() {}
	}

	public static final class id {
		public static final int apm_block_lv = 0x7f070043;
		public static final int appNameEt = 0x7f070044;
		public static final int appVersionEt = 0x7f070045;
		public static final int blockOneSecRl = 0x7f070056;
		public static final int backIv = 0x7f070049;
		public static final int block_name_tv = 0x7f070057;
		public static final int block_tv = 0x7f070058;
		public static final int btAdbConnect = 0x7f070062;
		public static final int btCancel = 0x7f070063;
		public static final int btShowMonitorViewItem = 0x7f070064;
		public static final int btStartMonitor = 0x7f070065;
		public static final int deviceInfoEt = 0x7f07008d;
		public static final int engineVersionEt = 0x7f070095;
		public static final int expand_btn = 0x7f070098;
		public static final int groupKeyEt = 0x7f0700a9;
		public static final int image_back = 0x7f0700b6;
		public static final int image_delete = 0x7f0700b7;
		public static final int item_block = 0x7f0700be;
		public static final int item_block_tv = 0x7f0700bf;
		public static final int item_cpu = 0x7f0700c0;
		public static final int item_cpu_tv = 0x7f0700c1;
		public static final int item_cpu_value_tv = 0x7f0700c2;
		public static final int item_flow = 0x7f0700c3;
		public static final int item_flow_des_tv = 0x7f0700c4;
		public static final int item_flow_tv = 0x7f0700c5;
		public static final int item_flow_value_tv = 0x7f0700c6;
		public static final int item_mem_tv = 0x7f0700c7;
		public static final int item_mem_value_tv = 0x7f0700c8;
		public static final int item_memory = 0x7f0700c9;
		public static final int item_sm = 0x7f0700ca;
		public static final int item_sm_des_tv = 0x7f0700cb;
		public static final int item_sm_tv = 0x7f0700cc;
		public static final int item_sm_value_tv = 0x7f0700cd;
		public static final int line1 = 0x7f0700d7;
		public static final int line2 = 0x7f0700d8;
		public static final int linear_chart = 0x7f0700da;
		public static final int linear_result = 0x7f0700db;
		public static final int ll_all = 0x7f0700de;
		public static final int packageVersionEt = 0x7f0700f8;
		public static final int rl = 0x7f070111;
		public static final int rl2 = 0x7f070116;
		public static final int rl3 = 0x7f070117;
		public static final int rl4 = 0x7f070118;
		public static final int rl5 = 0x7f070119;
		public static final int rl6 = 0x7f07011a;
		public static final int rl7 = 0x7f07011b;
		public static final int rl8 = 0x7f07011c;
		public static final int rl9 = 0x7f07011d;
		public static final int rl10 = 0x7f070112;
		public static final int rl11 = 0x7f070113;
		public static final int rl12 = 0x7f070114;
		public static final int rl13 = 0x7f070115;
		public static final int rlIsScreenCapture = 0x7f07011e;
		public static final int rightArrowIv = 0x7f07010a;
		public static final int rightArrowIv1 = 0x7f07010b;
		public static final int isCompetingSwitch = 0x7f0700bb;
		public static final int isScreenCaptureSwitch = 0x7f0700bc;
		public static final int sceneEt = 0x7f07012e;
		public static final int scriptVersion = 0x7f070130;
		public static final int serialEt = 0x7f070141;
		public static final int setting_layout = 0x7f070142;
		public static final int testTagEt = 0x7f07015d;
		public static final int text_result = 0x7f070166;
		public static final int text_title = 0x7f070167;
		public static final int titleRl = 0x7f07016b;
		public static final int tv_basedata_sm = 0x7f070171;
		public static final int tv_float_sm = 0x7f070177;
		public static final int tv_floatview_net = 0x7f070178;
		public static final int tv_lost_10 = 0x7f070179;
		public static final int tv_lost_20 = 0x7f07017a;
		public static final int uploadToQARl = 0x7f070181;

		private id() {}
	}

	public static final class attr {
		public static final int centerX = 0x7f02004d;
		public static final int centerY = 0x7f02004e;
		public static final int radius = 0x7f0200e9;

		private attr() {}
	}

	public static final class drawable {
		public static final int bt_bottom_rad_shape = 0x7f060056;
		public static final int bt_delete_shape = 0x7f060057;
		public static final int bt_top_rad_shape = 0x7f060058;
		public static final int ic_keyboard_arrow_left_black_24dp = 0x7f06008d;
		public static final int ic_keyboard_arrow_right_black_24dp = 0x7f06008e;
		public static final int ic_warning_black_24dp = 0x7f06008f;
		public static final int qa_uplaod_pop_et_shape = 0x7f0600a5;
		public static final int selector_follow = 0x7f0600e7;
		public static final int switch_custom_thumb_off = 0x7f0600e8;
		public static final int switch_custom_thumb_on = 0x7f0600e9;
		public static final int switch_custom_thumb_selector = 0x7f0600ea;
		public static final int switch_custom_track_off = 0x7f0600eb;
		public static final int switch_custom_track_on = 0x7f0600ec;
		public static final int switch_custom_track_selector = 0x7f0600ed;

		private drawable() {}
	}

	public static final class color {
		public static final int white = 0x7f040096;
		public static final int colorRespondent = 0x7f040032;
		public static final int colorDeleteText = 0x7f04002f;

		private color() {}
	}

	public static final class styleable {
		public static final int[] SMLightView = { 0x7f02004d, 0x7f02004e, 0x7f0200e9 };
		public static final int SMLightView_centerX = 0;
		public static final int SMLightView_centerY = 1;
		public static final int SMLightView_radius = 2;

		private styleable() {}
	}

}
