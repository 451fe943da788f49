package com.zallarix.monitor;

public final class R {
    private R(){}
    public static final class attr{
        private  attr(){}
        public static final int centerX=2130837581;
        public static final int centerY=2130837582;
        public static final int radius=2130837737;
    }
    public static final class color {
        private color() {
        }

        public static final int white=2130968726;
        public static final int colorRespondent = 2130968626;
        public static final int colorDeleteText = 2130968623;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int selector_follow = 2131099879;
        public static final int bt_delete_shape = 2131099735;
        public static final int bt_bottom_rad_shape = 2131099734;
        public static final int bt_top_rad_shape = 2131099736;
        public static final int qa_uplaod_pop_et_shape = 2131099813;
        public static final int ic_keyboard_arrow_left_black_24dp = 2131099789;
        public static final int ic_keyboard_arrow_right_black_24dp = 2131099790;
        public static final int ic_warning_black_24dp = 2131099791;
        public static final int switch_custom_track_off = 2131099883;
        public static final int switch_custom_track_selector = 2131099885;
        public static final int switch_custom_track_on = 2131099884;
        public static final int switch_custom_thumb_off = 2131099880;
        public static final int switch_custom_thumb_selector = 2131099882;
        public static final int switch_custom_thumb_on = 2131099881;

    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131492892;
    }

    public static final class id {
        private id() {
        }

        public static final int deviceInfoEt = 2131165325;
        public static final int isCompetingSwitch = 2131165371;
        public static final int groupKeyEt = 2131165353;
        public static final int linear_result = 2131165403;
        public static final int item_cpu = 2131165376;
        public static final int item_mem_value_tv = 2131165384;
        public static final int btCancel = 2131165283;
        public static final int linear_chart = 2131165402;
        public static final int item_cpu_tv = 2131165377;
        public static final int sceneEt = 2131165486;
        public static final int serialEt = 2131165505;
        public static final int engineVersionEt = 2131165333;
        public static final int btShowMonitorViewItem = 2131165284;
        public static final int packageVersionEt = 2131165432;
        public static final int line2 = 2131165400;
        public static final int isScreenCaptureSwitch = 2131165372;
        public static final int item_block_tv = 2131165375;
        public static final int setting_layout = 2131165506;
        public static final int expand_btn = 2131165336;
        public static final int item_flow = 2131165379;
        public static final int btAdbConnect = 2131165282;
        public static final int btStartMonitor = 2131165285;
        public static final int uploadToQARl = 2131165569;
        public static final int block_name_tv = 2131165271;
        public static final int scriptVersion = 2131165488;
        public static final int tv_basedata_sm = 2131165553;
        public static final int item_sm_des_tv = 2131165387;
        public static final int appVersionEt = 2131165253;
        public static final int item_block = 2131165374;
        public static final int backIv = 2131165257;
        public static final int appNameEt = 2131165252;
        public static final int testTagEt = 2131165533;
        public static final int blockOneSecRl = 2131165270;

        public static final int item_cpu_value_tv = 2131165378;
        public static final int titleRl = 2131165547;
        public static final int item_sm = 2131165386;
        public static final int image_delete = 2131165367;
        public static final int line1 = 2131165399;
        public static final int tv_lost_20 = 2131165562;
        public static final int rl11 = 2131165459;
        public static final int tv_lost_10 = 2131165561;
        public static final int rl13 = 2131165461;
        public static final int tv_floatview_net = 2131165560;
        public static final int rl10 = 2131165458;
        public static final int rl12 = 2131165460;
        public static final int image_back = 2131165366;
        public static final int text_title = 2131165543;
        public static final int item_flow_des_tv = 2131165380;
        public static final int ll_all = 2131165406;
        public static final int item_sm_value_tv = 2131165389;
        public static final int rightArrowIv = 2131165450;
        public static final int item_sm_tv = 2131165388;
        public static final int rightArrowIv1 = 2131165451;
        public static final int text_result = 2131165542;
        public static final int item_memory = 2131165385;
        public static final int rl = 2131165457;

        public static final int rl2 = 2131165462;
        public static final int rl3 = 2131165463;
        public static final int rl4 = 2131165464;
        public static final int rl5 = 2131165465;
        public static final int rl6 = 2131165466;
        public static final int rl7 = 2131165467;
        public static final int rl8 = 2131165468;
        public static final int rl9 = 2131165469;
        public static final int item_flow_tv = 2131165381;
        public static final int apm_block_lv = 2131165251;
        public static final int block_tv = 2131165272;
        public static final int tv_float_sm = 2131165559;

        public static final int item_flow_value_tv = 2131165382;
        public static final int item_mem_tv = 2131165383;
        public static final int rlIsScreenCapture = 2131165470;
    }

    public static final class layout {
        private layout() {
        }

        public static final int apm_sdk_qa_popwindow = 2131361826;
        public static final int apm_sdk_qa_upload_args_pop = 2131361827;
        public static final int apm_sdk_float_basedata = 2131361824;
        public static final int apm_sdk_detail_line_chart = 2131361823;
        public static final int apm_sdk_menu_fragment = 2131361825;
        public static final int apm_sdk_block_detail = 2131361820;
        public static final int apm_sdk_block_list = 2131361821;
        public static final int apm_sdk_block_list_item = 2131361822;
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] SMLightView = {2130837581, 2130837582, 2130837737};
        public static final int SMLightView_centerX = 0;
        public static final int SMLightView_centerY = 1;
        public static final int SMLightView_radius = 2;
    }

}
