package com.example.haimencommonres;

public final class R {
    public static final class drawable {
        public static final int guide01=0x7f0200d6;
        public static final int guide02=0x7f0200d7;
        public static final int guide03=0x7f0200d8;
        public static final int guide04=0x7f0200d9;
        public static final int guide05=0x7f0200da;
        public static final int icon=0x7f020100;
        public static final int main_default3=0x7f02014d;
        public static final int main_default4=0x7f02014e;
        public static final int main_default5=0x7f02014f;
        public static final int main_default6=0x7f020150;
        public static final int main_logo=0x7f020155;
        public static final int news_image_news_list_item_default_pic=0x7f02017a;
        public static final int news_item_bg=0x7f02017b;
        public static final int news_loading_bg=0x7f02017f;
        public static final int news_subject_default=0x7f020186;
        public static final int personal_logo=0x7f0201c8;
        public static final int welcome_pic=0x7f0203bd;
    }
    public static final class string {
        public static final int city_app_cityid=0x7f0a0009;
        public static final int city_app_descriptor=0x7f0a000e;
        public static final int city_app_ip=0x7f0a0006;
        public static final int city_app_mShareUrl=0x7f0a000c;
        public static final int city_app_name=0x7f0a0001;
        public static final int city_app_newsip=0x7f0a0008;
        public static final int city_app_pargename=0x7f0a000b;
        public static final int city_app_qqappid=0x7f0a000f;
        public static final int city_app_qqappkey=0x7f0a0010;
        public static final int city_app_signkey=0x7f0a000a;
        public static final int city_app_testip=0x7f0a0007;
        public static final int city_app_text_note=0x7f0a0004;
        public static final int city_app_text_notesecond=0x7f0a0005;
        public static final int city_app_text_tel=0x7f0a0003;
        public static final int city_app_text_web=0x7f0a0002;
        public static final int city_app_version=0x7f0a0000;
        public static final int city_app_wxappid=0x7f0a000d;
        public static final int city_weather_cityid=0x7f0a0011;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
