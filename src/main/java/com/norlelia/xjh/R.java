package com.norlelia.xjh;

public final class R {

    public static final class anim {

        public static final int menu_hide_login = 0x7f040000;

        public static final int menu_show_login = 0x7f040001;

    }

    public static final class array {

        public static final int login_menus = 0x7f0a0000;

    }

    public static final class attr {

        public static final int _angle = 0x7f010015;

        public static final int _barColor = 0x7f010016;

        public static final int _barWidth = 0x7f010019;

        public static final int _rimColor = 0x7f010017;

        public static final int _rimWidth = 0x7f010018;

        public static final int _startAngle = 0x7f010014;

        public static final int barColor = 0x7f010009;

        public static final int barLength = 0x7f010011;

        public static final int barWidth = 0x7f010010;

        public static final int border_color = 0x7f010001;

        public static final int border_width = 0x7f010000;

        public static final int centerValue = 0x7f010004;

        public static final int chart_axisBorderSpacing = 0x7f01001c;

        public static final int chart_axisColor = 0x7f01001b;

        public static final int chart_axisThickness = 0x7f01001a;

        public static final int chart_axisTopSpacing = 0x7f01001d;

        public static final int chart_barSpacing = 0x7f010026;

        public static final int chart_fontSize = 0x7f010020;

        public static final int chart_labelColor = 0x7f01001f;

        public static final int chart_labels = 0x7f01001e;

        public static final int chart_setSpacing = 0x7f010027;

        public static final int chart_shadowColor = 0x7f010022;

        public static final int chart_shadowDx = 0x7f010023;

        public static final int chart_shadowDy = 0x7f010024;

        public static final int chart_shadowRadius = 0x7f010025;

        public static final int chart_typeface = 0x7f010021;

        public static final int circleColor = 0x7f01000e;

        public static final int contourColor = 0x7f010012;

        public static final int contourSize = 0x7f010013;

        public static final int delayMillis = 0x7f01000d;

        public static final int leftImageSrc = 0x7f010003;

        public static final int radius = 0x7f01000f;

        public static final int rightImageSrc = 0x7f010002;

        public static final int rightValue = 0x7f010005;

        public static final int rimColor = 0x7f01000a;

        public static final int rimWidth = 0x7f01000b;

        public static final int spinSpeed = 0x7f01000c;

        public static final int text = 0x7f010006;

        public static final int textColor = 0x7f010007;

        public static final int textSize = 0x7f010008;

    }

    public static final class color {

        public static final int contents_text = 0x7f060000;

        public static final int encode_view = 0x7f060001;

        public static final int possible_result_points = 0x7f060002;

        public static final int result_minor_text = 0x7f060003;

        public static final int result_points = 0x7f060004;

        public static final int result_text = 0x7f060005;

        public static final int result_view = 0x7f060006;

        public static final int status_text = 0x7f060007;

        public static final int transparent = 0x7f060008;

        public static final int viewfinder_laser = 0x7f060009;

        public static final int viewfinder_mask = 0x7f06000a;

        public static final int webview_bg = 0x7f06000b;

    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f070000;

        public static final int activity_vertical_margin = 0x7f070001;

        public static final int axis_dist_from_label = 0x7f070004;

        public static final int axis_thickness = 0x7f070005;

        public static final int bar_spacing = 0x7f070009;

        public static final int chart_tab_font_size = 0x7f07000b;

        public static final int dot_region_radius = 0x7f070008;

        public static final int font_size = 0x7f070006;

        public static final int grid_thickness = 0x7f070007;

        public static final int half_padding = 0x7f070003;

        public static final int set_spacing = 0x7f07000a;

        public static final int standard_padding = 0x7f070002;

        public static final int station_bar_font_size = 0x7f07000c;

    }

    public static final class drawable {

        public static final int about = 0x7f020000;

        public static final int address = 0x7f020001;

        public static final int back = 0x7f020002;

        public static final int background_login_div = 0x7f020003;

        public static final int barcode_gallery = 0x7f020004;

        public static final int before = 0x7f020005;

        public static final int benift_label = 0x7f020006;

        public static final int bg = 0x7f020007;

        public static final int broker_map_marker_bg = 0x7f020008;

        public static final int broker_marker_click_icon = 0x7f020009;

        public static final int call = 0x7f02000a;

        public static final int cancel = 0x7f02000b;

        public static final int car = 0x7f02000c;

        public static final int chart = 0x7f02000d;

        public static final int chart_light = 0x7f02000e;

        public static final int click_selector = 0x7f02000f;

        public static final int co2 = 0x7f020010;

        public static final int coal = 0x7f020011;

        public static final int company_info_bg = 0x7f020012;

        public static final int components = 0x7f020013;

        public static final int components_light = 0x7f020014;

        public static final int confirm = 0x7f020015;

        public static final int default_pic = 0x7f020016;

        public static final int delete = 0x7f020017;

        public static final int delete_gray = 0x7f020018;

        public static final int dot = 0x7f020019;

        public static final int dot_background = 0x7f02001a;

        public static final int dot_bg = 0x7f02001b;

        public static final int dot_selected = 0x7f02001c;

        public static final int dot_unselected = 0x7f02001d;

        public static final int down_arrow = 0x7f02001e;

        public static final int drop_down_bg = 0x7f02001f;

        public static final int energy = 0x7f020020;

        public static final int energy_label = 0x7f020021;

        public static final int enter = 0x7f020022;

        public static final int exp_btn = 0x7f020023;

        public static final int general_light = 0x7f020024;

        public static final int green_btn = 0x7f020025;

        public static final int guid1 = 0x7f020026;

        public static final int guid2 = 0x7f020027;

        public static final int guid3 = 0x7f020028;

        public static final int help = 0x7f020029;

        public static final int ic_pulltorefresh_arrow = 0x7f02002a;

        public static final int ic_pulltorefresh_arrow_up = 0x7f02002b;

        public static final int icon = 0x7f02002c;

        public static final int icon_gcoding = 0x7f02002d;

        public static final int input_box_style = 0x7f02002e;

        public static final int inverter_label = 0x7f02002f;

        public static final int item_bg = 0x7f020030;

        public static final int loc_eighty = 0x7f020031;

        public static final int loc_enter = 0x7f020032;

        public static final int loc_error = 0x7f020033;

        public static final int loc_fifty = 0x7f020034;

        public static final int loc_forty = 0x7f020035;

        public static final int loc_hudrand = 0x7f020036;

        public static final int loc_ninty = 0x7f020037;

        public static final int loc_offline = 0x7f020038;

        public static final int loc_pop = 0x7f020039;

        public static final int loc_seventy = 0x7f02003a;

        public static final int loc_sixty = 0x7f02003b;

        public static final int loc_ten = 0x7f02003c;

        public static final int loc_thirty = 0x7f02003d;

        public static final int loc_twenty = 0x7f02003e;

        public static final int location = 0x7f02003f;

        public static final int location_bg = 0x7f020040;

        public static final int location_icon = 0x7f020041;

        public static final int login_list_item = 0x7f020042;

        public static final int login_pop_list_window = 0x7f020043;

        public static final int login_pwd_icon = 0x7f020044;

        public static final int login_user_icon = 0x7f020045;

        public static final int loginbg = 0x7f020046;

        public static final int logo = 0x7f020047;

        public static final int logo_icon_default_min = 0x7f020048;

        public static final int mail = 0x7f020049;

        public static final int menu = 0x7f02004a;

        public static final int menu_map = 0x7f02004b;

        public static final int menu_map_light = 0x7f02004c;

        public static final int menu_mine = 0x7f02004d;

        public static final int menu_mine_light = 0x7f02004e;

        public static final int menu_scan = 0x7f02004f;

        public static final int menu_scan_light = 0x7f020050;

        public static final int menu_station_list = 0x7f020051;

        public static final int menu_station_list_light = 0x7f020052;

        public static final int mini_icon_clean = 0x7f020053;

        public static final int net = 0x7f020054;

        public static final int next = 0x7f020055;

        public static final int password = 0x7f020056;

        public static final int pop_background = 0x7f020057;

        public static final int popup = 0x7f020058;

        public static final int prev = 0x7f020059;

        public static final int profit = 0x7f02005a;

        public static final int qq = 0x7f02005b;

        public static final int qr_code = 0x7f02005c;

        public static final int rc = 0x7f02005d;

        public static final int rclist2_default = 0x7f02005e;

        public static final int rclist_default = 0x7f02005f;

        public static final int right = 0x7f020060;

        public static final int safe = 0x7f020061;

        public static final int search = 0x7f020062;

        public static final int secret = 0x7f020063;

        public static final int selfplantright = 0x7f020064;

        public static final int smssdk_dialog_bg = 0x7f020065;

        public static final int station_general_icon = 0x7f020066;

        public static final int switch_slider = 0x7f020067;

        public static final int tradeline_detail_right_arrow = 0x7f020068;

        public static final int undefined = 0x7f020069;

        public static final int up_arrow = 0x7f02006a;

        public static final int user = 0x7f02006b;

        public static final int user_icon_default = 0x7f02006c;

        public static final int user_icon_default_little = 0x7f02006d;

        public static final int user_icon_default_min = 0x7f02006e;

        public static final int userpic = 0x7f02006f;

        public static final int userpic_little = 0x7f020070;

        public static final int weather = 0x7f020071;

        public static final int wechat = 0x7f020072;

        public static final int weibo = 0x7f020073;

    }

    public static final class id {

        public static final int RelativeLayout01 = 0x7f08009b;

        public static final int about_bg = 0x7f080087;

        public static final int about_enter = 0x7f080088;

        public static final int account = 0x7f08006e;

        public static final int addrLabel = 0x7f080079;

        public static final int addrModify = 0x7f08007a;

        public static final int address = 0x7f08007b;

        public static final int addressBg = 0x7f080030;

        public static final int address_label = 0x7f080031;

        public static final int back = 0x7f080008;

        public static final int back_login = 0x7f080094;

        public static final int bg = 0x7f080069;

        public static final int bind = 0x7f080036;

        public static final int bindEmail = 0x7f080013;

        public static final int bindPhone = 0x7f08000f;

        public static final int bottom = 0x7f0800b5;

        public static final int cacheSize = 0x7f080090;

        public static final int cancel = 0x7f080049;

        public static final int capacity = 0x7f0800d2;

        public static final int centerText = 0x7f080051;

        public static final int chartContent = 0x7f0800b8;

        public static final int chart_bar = 0x7f0800c4;

        public static final int chart_icon = 0x7f0800c5;

        public static final int chart_text = 0x7f0800c6;

        public static final int checkUpdate = 0x7f08008c;

        public static final int checkUpdateBg = 0x7f08008b;

        public static final int city = 0x7f0800f3;

        public static final int cleanData = 0x7f08008f;

        public static final int cleanDataBg = 0x7f08008e;

        public static final int clickViewPro = 0x7f0800e7;

        public static final int client_pic = 0x7f080057;

        public static final int cmpEnter = 0x7f080077;

        public static final int cmpLabel = 0x7f080076;

        public static final int cmpName = 0x7f080078;

        public static final int cmpNameBg = 0x7f080075;

        public static final int co2 = 0x7f0800ce;

        public static final int common_title_RL = 0x7f08001c;

        public static final int common_title_TV_center = 0x7f08001f;

        public static final int common_title_TV_left = 0x7f08001d;

        public static final int common_title_TV_right = 0x7f08001e;

        public static final int component_bar = 0x7f0800c7;

        public static final int component_icon = 0x7f0800c8;

        public static final int component_text = 0x7f0800c9;

        public static final int component_vp = 0x7f0800b9;

        public static final int confirm = 0x7f080033;

        public static final int confirm_pwd = 0x7f0800a0;

        public static final int content = 0x7f080047;

        public static final int currentTab = 0x7f0800b0;

        public static final int currentVersion = 0x7f08008d;

        public static final int date1 = 0x7f0800fd;

        public static final int date2 = 0x7f080103;

        public static final int date3 = 0x7f080109;

        public static final int dateLabel = 0x7f0800b4;

        public static final int dateLabel1 = 0x7f0800fc;

        public static final int dateLabel2 = 0x7f080102;

        public static final int dateLabel3 = 0x7f080108;

        public static final int datePicker = 0x7f0800b1;

        public static final int day1 = 0x7f080100;

        public static final int day2 = 0x7f080106;

        public static final int day3 = 0x7f08010c;

        public static final int dayTab = 0x7f0800ac;

        public static final int dbv = 0x7f0800da;

        public static final int decode = 0x7f080000;

        public static final int decode_failed = 0x7f080001;

        public static final int decode_succeeded = 0x7f080002;

        public static final int demo_login = 0x7f080060;

        public static final int devEmail = 0x7f08002c;

        public static final int devImg = 0x7f080026;

        public static final int devPhone = 0x7f08002f;

        public static final int devSite = 0x7f080029;

        public static final int dev_address = 0x7f080032;

        public static final int dev_title_center = 0x7f080025;

        public static final int edit_label = 0x7f080048;

        public static final int edit_text = 0x7f080034;

        public static final int emailLabel = 0x7f080011;

        public static final int email_bind = 0x7f080012;

        public static final int email_bind_bg = 0x7f080010;

        public static final int email_label = 0x7f08002b;

        public static final int energy = 0x7f0800b6;

        public static final int filter_cancel = 0x7f0800ec;

        public static final int forget_pwd = 0x7f08005e;

        public static final int general_bar = 0x7f0800c1;

        public static final int general_icon = 0x7f0800c2;

        public static final int general_text = 0x7f0800c3;

        public static final int get_bind_code = 0x7f080092;

        public static final int gridview = 0x7f080022;

        public static final int head_img = 0x7f08006a;

        public static final int help_bg = 0x7f080085;

        public static final int help_enter = 0x7f080086;

        public static final int home_bg = 0x7f080046;

        public static final int home_popMenu = 0x7f080038;

        public static final int ib_username_item_delete = 0x7f0800f0;

        public static final int icons = 0x7f0800bd;

        public static final int info = 0x7f080081;

        public static final int input_code = 0x7f080093;

        public static final int input_email = 0x7f080037;

        public static final int insComp = 0x7f0800e3;

        public static final int intr_bg = 0x7f080089;

        public static final int intr_enter = 0x7f08008a;

        public static final int invLabel = 0x7f080024;

        public static final int item_pic = 0x7f0800ee;

        public static final int label = 0x7f0800dc;

        public static final int launch_product_query = 0x7f080003;

        public static final int level1 = 0x7f0800d5;

        public static final int level2 = 0x7f0800d6;

        public static final int level3 = 0x7f0800d7;

        public static final int list = 0x7f0800d9;

        public static final int ll = 0x7f0800d1;

        public static final int loc_enter = 0x7f080055;

        public static final int loc_pop = 0x7f08004f;

        public static final int login_background = 0x7f080056;

        public static final int login_div = 0x7f080058;

        public static final int login_popMenu = 0x7f080061;

        public static final int logo = 0x7f0800be;

        public static final int logout = 0x7f080045;

        public static final int lv_showall = 0x7f0800f1;

        public static final int mailBg = 0x7f08002a;

        public static final int main_pull_refresh_view = 0x7f080021;

        public static final int main_title_RL = 0x7f080007;

        public static final int main_title_center = 0x7f080009;

        public static final int main_title_menu = 0x7f0800bb;

        public static final int main_title_search = 0x7f0800e8;

        public static final int mapView = 0x7f080068;

        public static final int map_menu_icon = 0x7f08003d;

        public static final int map_menu_item = 0x7f08003c;

        public static final int map_nearby = 0x7f080066;

        public static final int map_title_RL = 0x7f080065;

        public static final int map_title_menu = 0x7f080067;

        public static final int mark = 0x7f08007f;

        public static final int markBg = 0x7f08007c;

        public static final int markEdit = 0x7f080035;

        public static final int markEnter = 0x7f08007e;

        public static final int markLabel = 0x7f08007d;

        public static final int menu_call_service = 0x7f080064;

        public static final int menu_map = 0x7f08003e;

        public static final int menu_mine = 0x7f080041;

        public static final int menu_mine_icon = 0x7f080040;

        public static final int menu_scan = 0x7f080044;

        public static final int menu_station_list = 0x7f08003b;

        public static final int menu_use_email = 0x7f080063;

        public static final int menu_use_phone = 0x7f080062;

        public static final int mine_menu_item = 0x7f08003f;

        public static final int mine_title_menu = 0x7f080080;

        public static final int monEnergy = 0x7f0800ca;

        public static final int monProfit = 0x7f0800cc;

        public static final int money = 0x7f0800b7;

        public static final int monthTab = 0x7f0800ad;

        public static final int name = 0x7f08006d;

        public static final int nameBg = 0x7f08006b;

        public static final int nameModify = 0x7f08006c;

        public static final int net_label = 0x7f080028;

        public static final int net_search = 0x7f0800eb;

        public static final int new_pwd = 0x7f08009f;

        public static final int next = 0x7f0800b3;

        public static final int night1 = 0x7f080101;

        public static final int night2 = 0x7f080107;

        public static final int night3 = 0x7f08010d;

        public static final int old_pwd = 0x7f08009e;

        public static final int panels = 0x7f080023;

        public static final int password_edit = 0x7f08005b;

        public static final int phoneBg = 0x7f08002d;

        public static final int phoneLabel = 0x7f08000d;

        public static final int phone_bind = 0x7f08000e;

        public static final int phone_bind_bg = 0x7f08000c;

        public static final int phone_get_code = 0x7f080097;

        public static final int phone_get_confirm = 0x7f080095;

        public static final int phone_get_input_code = 0x7f080098;

        public static final int phone_get_phone_num = 0x7f080096;

        public static final int phone_label = 0x7f08002e;

        public static final int phone_num = 0x7f080091;

        public static final int pic = 0x7f0800e2;

        public static final int pop_date = 0x7f08004b;

        public static final int pop_date_background = 0x7f08004a;

        public static final int pop_dismiss = 0x7f080099;

        public static final int powerBar = 0x7f0800d4;

        public static final int powerValue = 0x7f0800dd;

        public static final int prev = 0x7f0800b2;

        public static final int preview_view = 0x7f08001a;

        public static final int progressBar1 = 0x7f08004d;

        public static final int progressImage = 0x7f08009c;

        public static final int pubDateLabel = 0x7f0800fb;

        public static final int pull_to_load_image = 0x7f0800a3;

        public static final int pull_to_load_progress = 0x7f0800a2;

        public static final int pull_to_load_text = 0x7f0800a4;

        public static final int pull_to_refresh_header = 0x7f0800a1;

        public static final int pull_to_refresh_image = 0x7f0800a6;

        public static final int pull_to_refresh_progress = 0x7f0800a5;

        public static final int pull_to_refresh_text = 0x7f0800a7;

        public static final int pull_to_refresh_updated_at = 0x7f0800a8;

        public static final int pwd_modify = 0x7f08000b;

        public static final int pwd_modify_bg = 0x7f08000a;

        public static final int qq_bind = 0x7f080019;

        public static final int qq_bind_bg = 0x7f080018;

        public static final int qrCode = 0x7f080082;

        public static final int qrCodeBg = 0x7f080072;

        public static final int qrCodeEnter = 0x7f080073;

        public static final int qrCodeIcon = 0x7f080074;

        public static final int quit = 0x7f080004;

        public static final int realTime = 0x7f0800ab;

        public static final int recDate = 0x7f0800db;

        public static final int regDate = 0x7f0800e4;

        public static final int relate_refresh_view = 0x7f0800d8;

        public static final int restart_preview = 0x7f080005;

        public static final int return_scan_result = 0x7f080006;

        public static final int road = 0x7f0800d0;

        public static final int root = 0x7f08004c;

        public static final int runDays = 0x7f0800e5;

        public static final int safe_bg = 0x7f080083;

        public static final int safe_enter = 0x7f080084;

        public static final int scan_login = 0x7f08005d;

        public static final int scan_menu_icon = 0x7f080043;

        public static final int scan_menu_item = 0x7f080042;

        public static final int search_text = 0x7f0800ea;

        public static final int search_view = 0x7f0800e9;

        public static final int signin_button = 0x7f08005f;

        public static final int siteBg = 0x7f080027;

        public static final int smuNo = 0x7f0800e6;

        public static final int start = 0x7f0800f2;

        public static final int station_back = 0x7f0800ba;

        public static final int station_capacity = 0x7f080054;

        public static final int station_list_menu_icon = 0x7f08003a;

        public static final int station_list_menu_item = 0x7f080039;

        public static final int station_power = 0x7f080053;

        public static final int station_title = 0x7f080052;

        public static final int station_title_center = 0x7f0800bc;

        public static final int station_tree = 0x7f0800bf;

        public static final int status_view = 0x7f080020;

        public static final int stdMine = 0x7f0800cf;

        public static final int sunSet = 0x7f0800fa;

        public static final int tabs = 0x7f0800aa;

        public static final int tel = 0x7f080071;

        public static final int telBg = 0x7f08006f;

        public static final int telModify = 0x7f080070;

        public static final int temp1 = 0x7f0800ff;

        public static final int temp2 = 0x7f080105;

        public static final int temp3 = 0x7f08010b;

        public static final int time = 0x7f0800d3;

        public static final int tips = 0x7f08004e;

        public static final int todEnergy = 0x7f0800df;

        public static final int todProfit = 0x7f0800e0;

        public static final int todTemp = 0x7f0800f9;

        public static final int todWeather = 0x7f0800f6;

        public static final int todWind = 0x7f0800f7;

        public static final int todWspd = 0x7f0800f8;

        public static final int totalEnergy = 0x7f0800cb;

        public static final int totalProfit = 0x7f0800cd;

        public static final int totalTab = 0x7f0800af;

        public static final int tv_account_item = 0x7f0800ef;

        public static final int tv_progressText = 0x7f08009d;

        public static final int update_progress = 0x7f0800a9;

        public static final int update_progress_text = 0x7f0800ed;

        public static final int userPic = 0x7f080050;

        public static final int username_edit = 0x7f08005a;

        public static final int username_edit_layout = 0x7f080059;

        public static final int username_list = 0x7f08005c;

        public static final int valueUnit = 0x7f0800de;

        public static final int viewfinder_view = 0x7f08001b;

        public static final int viewpager = 0x7f08009a;

        public static final int weather = 0x7f0800c0;

        public static final int weatherDetail = 0x7f0800f5;

        public static final int weatherIcon = 0x7f0800f4;

        public static final int webView = 0x7f0800e1;

        public static final int wechat_bind = 0x7f080017;

        public static final int wechat_bind_bg = 0x7f080016;

        public static final int weekDay1 = 0x7f0800fe;

        public static final int weekDay2 = 0x7f080104;

        public static final int weekDay3 = 0x7f08010a;

        public static final int weibo_bind = 0x7f080015;

        public static final int weibo_bind_bg = 0x7f080014;

        public static final int yearTab = 0x7f0800ae;

    }

    public static final class layout {

        public static final int accunt_safe = 0x7f030000;

        public static final int capture = 0x7f030001;

        public static final int cmp_panel_four = 0x7f030002;

        public static final int cmp_panel_six = 0x7f030003;

        public static final int cmp_panel_two = 0x7f030004;

        public static final int common_title = 0x7f030005;

        public static final int component_grid_view = 0x7f030006;

        public static final int component_item = 0x7f030007;

        public static final int devcompany_info = 0x7f030008;

        public static final int edit_info_view = 0x7f030009;

        public static final int email_bind = 0x7f03000a;

        public static final int home_menu = 0x7f03000b;

        public static final int home_view = 0x7f03000c;

        public static final int info_edit_view = 0x7f03000d;

        public static final int item_pop_energy = 0x7f03000e;

        public static final int list_more_view = 0x7f03000f;

        public static final int list_refresh_head = 0x7f030010;

        public static final int location_popup = 0x7f030011;

        public static final int login = 0x7f030012;

        public static final int login_pop_menu = 0x7f030013;

        public static final int main = 0x7f030014;

        public static final int map_view = 0x7f030015;

        public static final int mine_info = 0x7f030016;

        public static final int mine_view = 0x7f030017;

        public static final int phone_bind = 0x7f030018;

        public static final int phone_get = 0x7f030019;

        public static final int pop_pic_view = 0x7f03001a;

        public static final int progress_spinner = 0x7f03001b;

        public static final int progress_window = 0x7f03001c;

        public static final int pwd_modify = 0x7f03001d;

        public static final int refresh_footer = 0x7f03001e;

        public static final int refresh_header = 0x7f03001f;

        public static final int setting_view = 0x7f030020;

        public static final int softupdate_progress = 0x7f030021;

        public static final int station_chart_view = 0x7f030022;

        public static final int station_component_view = 0x7f030023;

        public static final int station_detail_view = 0x7f030024;

        public static final int station_energy = 0x7f030025;

        public static final int station_general_view = 0x7f030026;

        public static final int station_item_for_list = 0x7f030027;

        public static final int station_level = 0x7f030028;

        public static final int station_power = 0x7f030029;

        public static final int station_power_chart = 0x7f03002a;

        public static final int station_profile = 0x7f03002b;

        public static final int station_view = 0x7f03002c;

        public static final int update_progress = 0x7f03002d;

        public static final int username_item = 0x7f03002e;

        public static final int username_popwindow = 0x7f03002f;

        public static final int viewpager = 0x7f030030;

        public static final int weather_info = 0x7f030031;

    }

    public static final class raw {

        public static final int beep = 0x7f050000;

    }

    public static final class string {

        public static final int MW = 0x7f090094;

        public static final int MWh = 0x7f090090;

        public static final int StdMine = 0x7f09003d;

        public static final int W = 0x7f090091;

        public static final int Wh = 0x7f09008e;

        public static final int about = 0x7f090058;

        public static final int account = 0x7f090062;

        public static final int accountError = 0x7f090029;

        public static final int addr = 0x7f090063;

        public static final int all = 0x7f09004c;

        public static final int app_icon_tip = 0x7f090005;

        public static final int app_id = 0x7f090000;

        public static final int app_name = 0x7f090001;

        public static final int app_upgrade_cancel = 0x7f090007;

        public static final int app_upgrade_confirm = 0x7f090006;

        public static final int barcode_msg_fail = 0x7f090025;

        public static final int barcode_one_dimen_success = 0x7f090027;

        public static final int barcode_tow_dimen_success = 0x7f090026;

        public static final int bind = 0x7f090079;

        public static final int cancel = 0x7f090021;

        public static final int chart = 0x7f090033;

        public static final int checkUpdate = 0x7f09005b;

        public static final int choose_single = 0x7f090031;

        public static final int cleanData = 0x7f09005c;

        public static final int clickView = 0x7f090045;

        public static final int co2 = 0x7f09003c;

        public static final int compName = 0x7f090064;

        public static final int company = 0x7f09005a;

        public static final int components = 0x7f090032;

        public static final int confirm = 0x7f09001b;

        public static final int current = 0x7f09004b;

        public static final int currentVersion = 0x7f09007e;

        public static final int current_email_not_change = 0x7f090081;

        public static final int current_phone_not_change = 0x7f090087;

        public static final int day = 0x7f090047;

        public static final int demo_login = 0x7f090018;

        public static final int devcompany = 0x7f090002;

        public static final int doubleClickLeave = 0x7f090069;

        public static final int email = 0x7f09007a;

        public static final int email_bind = 0x7f090071;

        public static final int empty = 0x7f090053;

        public static final int empty_input = 0x7f09007d;

        public static final int error = 0x7f090054;

        public static final int exp_now = 0x7f090013;

        public static final int forget_pwd = 0x7f090015;

        public static final int from_gallery = 0x7f090020;

        public static final int general = 0x7f090034;

        public static final int get_check_code = 0x7f09001c;

        public static final int get_update_fail = 0x7f09000b;

        public static final int head_img = 0x7f09005e;

        public static final int help = 0x7f090057;

        public static final int info_title = 0x7f09008b;

        public static final int input_check_code = 0x7f09001e;

        public static final int input_email = 0x7f09007b;

        public static final int input_phone_num = 0x7f09001d;

        public static final int input_right_email = 0x7f090080;

        public static final int installCompany = 0x7f09003f;

        public static final int installDate = 0x7f090040;

        public static final int introduction = 0x7f090059;

        public static final int kW = 0x7f090092;

        public static final int kWh = 0x7f09008f;

        public static final int kg = 0x7f090095;

        public static final int km = 0x7f090093;

        public static final int loading = 0x7f09002a;

        public static final int logining = 0x7f090028;

        public static final int logout = 0x7f09002f;

        public static final int map = 0x7f09002c;

        public static final int mark = 0x7f090065;

        public static final int memo = 0x7f090024;

        public static final int mine = 0x7f09002d;

        public static final int modify = 0x7f090066;

        public static final int modify_fail = 0x7f090067;

        public static final int modify_success = 0x7f090068;

        public static final int monEnergy = 0x7f090038;

        public static final int monProfit = 0x7f09003a;

        public static final int month = 0x7f090048;

        public static final int msg_camera_framework_bug = 0x7f090022;

        public static final int msg_default_status = 0x7f090023;

        public static final int nearby = 0x7f090030;

        public static final int net = 0x7f09007c;

        public static final int net_disable = 0x7f090003;

        public static final int net_error = 0x7f090004;

        public static final int net_info = 0x7f090019;

        public static final int new_pwd = 0x7f090076;

        public static final int nik_name = 0x7f09005f;

        public static final int noMore = 0x7f090055;

        public static final int noPic = 0x7f090044;

        public static final int not_find_sd_card = 0x7f090008;

        public static final int old_pwd = 0x7f090075;

        public static final int password_label = 0x7f090017;

        public static final int personal_info = 0x7f09005d;

        public static final int phone_already_in_use = 0x7f090088;

        public static final int phone_bind = 0x7f090070;

        public static final int phone_bind_success = 0x7f09008a;

        public static final int phone_get_back = 0x7f09001a;

        public static final int phone_not_bind = 0x7f090089;

        public static final int projMap = 0x7f090043;

        public static final int proj_pics = 0x7f09006e;

        public static final int pull_to_refresh_footer_pull_label = 0x7f090051;

        public static final int pull_to_refresh_footer_refreshing_label = 0x7f090052;

        public static final int pull_to_refresh_footer_release_label = 0x7f090050;

        public static final int pull_to_refresh_pull_label = 0x7f09004d;

        public static final int pull_to_refresh_refreshing_label = 0x7f09004f;

        public static final int pull_to_refresh_release_label = 0x7f09004e;

        public static final int pwd_modify = 0x7f09006f;

        public static final int pwd_not_match = 0x7f090078;

        public static final int qq_bind = 0x7f090074;

        public static final int qrcode = 0x7f090061;

        public static final int real_power = 0x7f090035;

        public static final int realtime = 0x7f090046;

        public static final int reinput = 0x7f090077;

        public static final int rmb = 0x7f090097;

        public static final int road = 0x7f09003e;

        public static final int runDays = 0x7f090041;

        public static final int safe = 0x7f090056;

        public static final int scan = 0x7f09002e;

        public static final int scan_login = 0x7f090014;

        public static final int search_update = 0x7f090009;

        public static final int server_error = 0x7f09008c;

        public static final int smssdk_receive_msg = 0x7f090082;

        public static final int smssdk_virificaition_code_wrong = 0x7f090085;

        public static final int smssdk_write_mobile_phone = 0x7f090084;

        public static final int smssdk_write_right_mobile_phone = 0x7f090083;

        public static final int smuNo = 0x7f090042;

        public static final int soft_update_cancel = 0x7f090012;

        public static final int soft_update_info = 0x7f09000e;

        public static final int soft_update_later = 0x7f090010;

        public static final int soft_update_no = 0x7f09000c;

        public static final int soft_update_title = 0x7f09000d;

        public static final int soft_update_updatebtn = 0x7f09000f;

        public static final int soft_updating = 0x7f090011;

        public static final int station_level = 0x7f09006a;

        public static final int station_level_one = 0x7f09006b;

        public static final int station_level_three = 0x7f09006d;

        public static final int station_level_two = 0x7f09006c;

        public static final int station_list_menu = 0x7f09002b;

        public static final int system_info = 0x7f09000a;

        public static final int t = 0x7f090096;

        public static final int tel = 0x7f090060;

        public static final int title = 0x7f09001f;

        public static final int todEnergy = 0x7f090036;

        public static final int todProfit = 0x7f090037;

        public static final int total = 0x7f09004a;

        public static final int totalEnergy = 0x7f090039;

        public static final int totalProfit = 0x7f09003b;

        public static final int username_label = 0x7f090016;

        public static final int verifying = 0x7f09008d;

        public static final int virification_code_wrong_with_status = 0x7f090086;

        public static final int weather = 0x7f09007f;

        public static final int weibo_bind = 0x7f090072;

        public static final int weixin_bind = 0x7f090073;

        public static final int year = 0x7f090049;

    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f0b0000;

        public static final int AppTheme = 0x7f0b0001;

        public static final int common_title_IV_left = 0x7f0b0002;

        public static final int common_title_TV_center = 0x7f0b0003;

        public static final int common_title_TV_right = 0x7f0b0004;

    }

    public static final class styleable {

        public static final int[] BarChartAttrs = new int[]{2130772006, 2130772007};

        public static final int[] ChartAttrs = new int[]{2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004, 2130772005};

        public static final int[] CircleImageView = new int[]{2130771968, 2130771969};

        public static final int[] DashBord = new int[]{2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993};

        public static final int[] ProgressWheel = new int[]{2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987};

        public static final int[] TitleViewAttrs = new int[]{2130771970, 2130771971, 2130771972, 2130771973};

        public static final int BarChartAttrs_chart_barSpacing = 0;

        public static final int BarChartAttrs_chart_setSpacing = 1;

        public static final int ChartAttrs_chart_axisBorderSpacing = 2;

        public static final int ChartAttrs_chart_axisColor = 1;

        public static final int ChartAttrs_chart_axisThickness = 0;

        public static final int ChartAttrs_chart_axisTopSpacing = 3;

        public static final int ChartAttrs_chart_fontSize = 6;

        public static final int ChartAttrs_chart_labelColor = 5;

        public static final int ChartAttrs_chart_labels = 4;

        public static final int ChartAttrs_chart_shadowColor = 8;

        public static final int ChartAttrs_chart_shadowDx = 9;

        public static final int ChartAttrs_chart_shadowDy = 10;

        public static final int ChartAttrs_chart_shadowRadius = 11;

        public static final int ChartAttrs_chart_typeface = 7;

        public static final int CircleImageView_border_color = 1;

        public static final int CircleImageView_border_width = 0;

        public static final int DashBord__angle = 1;

        public static final int DashBord__barColor = 2;

        public static final int DashBord__barWidth = 5;

        public static final int DashBord__rimColor = 3;

        public static final int DashBord__rimWidth = 4;

        public static final int DashBord__startAngle = 0;

        public static final int ProgressWheel_barColor = 3;

        public static final int ProgressWheel_barLength = 11;

        public static final int ProgressWheel_barWidth = 10;

        public static final int ProgressWheel_circleColor = 8;

        public static final int ProgressWheel_contourColor = 12;

        public static final int ProgressWheel_contourSize = 13;

        public static final int ProgressWheel_delayMillis = 7;

        public static final int ProgressWheel_radius = 9;

        public static final int ProgressWheel_rimColor = 4;

        public static final int ProgressWheel_rimWidth = 5;

        public static final int ProgressWheel_spinSpeed = 6;

        public static final int ProgressWheel_text = 0;

        public static final int ProgressWheel_textColor = 1;

        public static final int ProgressWheel_textSize = 2;

        public static final int TitleViewAttrs_centerValue = 2;

        public static final int TitleViewAttrs_leftImageSrc = 1;

        public static final int TitleViewAttrs_rightImageSrc = 0;

        public static final int TitleViewAttrs_rightValue = 3;

    }

}
