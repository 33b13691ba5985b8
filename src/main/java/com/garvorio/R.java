package com.garvorio;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131689507;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static final int ic_back = 2131558433;
        public static final int icon_delete_gray = 2131558438;
        public static final int ic_launcher = 2131558434;
        public static final int ic_location = 2131558436;
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_sort_city = 2131427405;
        public static final int gridview_item = 2131427444;
        public static final int headview_hotcity = 2131427445;
        public static final int headview_loaction = 2131427446;
        public static final int item_select_city = 2131427448;
    }

    public static final class id {
        private id() {
        }

        public static final int country_lvcountry = 2131296464;
        public static final int et_search = 2131296534;
        public static final int gv_hot_city = 2131296574;
        public static final int iv_back = 2131296668;
        public static final int sidebar = 2131296856;
        public static final int tv_catagory = 2131297109;
        public static final int tv_city = 2131297110;
        public static final int tv_city_name = 2131297111;
        public static final int tv_label_hot = 2131297112;
        public static final int tv_label_location = 2131297113;
        public static final int tv_location_city = 2131297114;
        public static final int tv_title = 2131297116;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int common_gray_transparent = 2131230879;
        public static final int common_transparent = 2131230880;
        public static final int common_white = 2131230881;
        public static final int edit_background = 2131230892;
        public static final int select_btn_white_gray = 2131230979;
        public static final int selector_btn_press = 2131230980;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int activity_horizontal_margin = 2131165277;
    }

    public static final class color {
        private color() {
        }

        /**
         * Application has a color named color_background
         */
        public static final int color_background = 2131099714;
        /**
         * Application has a color named color_background_gray
         */
        public static final int color_background_gray = 2131099715;
        /**
         * Application has a color named color_gray_transparent
         */
        public static final int color_gray_transparent = 2131099718;
        /**
         * Application has a color named color_transparent
         */
        public static final int color_transparent = 2131099719;
    }

    public static final class array {
        private array() {
        }

        public static final int provinces = 2130903040;
    }
}
