package mix.spacetimer.pro;

public final class R {
    public static final class anim {
        public static final int activity_init=0x7f040000;
        public static final int interpolator=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int preset_edit=0x7f090002;
        public static final int preset_name=0x7f090001;
        public static final int timer_running=0x7f090000;
    }
    public static final class drawable {
        public static final int add_f=0x7f020000;
        public static final int add_n=0x7f020001;
        public static final int add_p=0x7f020002;
        public static final int bg_edit=0x7f020003;
        public static final int bg_full=0x7f020004;
        public static final int bg_list=0x7f020005;
        public static final int bg_msg_box=0x7f020006;
        public static final int bg_msg_version=0x7f020007;
        public static final int bg_name=0x7f020008;
        public static final int bg_name_edit=0x7f020009;
        public static final int bg_wheel=0x7f02000a;
        public static final int bg_widget=0x7f02000b;
        public static final int bg_widget2=0x7f02000c;
        public static final int border=0x7f02000d;
        public static final int btn_add=0x7f02000e;
        public static final int btn_border=0x7f02000f;
        public static final int btn_list=0x7f020010;
        public static final int btn_ok=0x7f020011;
        public static final int btn_pause=0x7f020012;
        public static final int btn_play=0x7f020013;
        public static final int btn_reset=0x7f020014;
        public static final int empty=0x7f020015;
        public static final int icon=0x7f020016;
        public static final int icon_lite=0x7f020017;
        public static final int icon_status_bar=0x7f020018;
        public static final int indicator_edit=0x7f020019;
        public static final int indicator_off=0x7f02001a;
        public static final int indicator_on=0x7f02001b;
        public static final int list_f=0x7f02001c;
        public static final int list_n=0x7f02001d;
        public static final int list_p=0x7f02001e;
        public static final int number_00=0x7f02001f;
        public static final int number_01=0x7f020020;
        public static final int number_02=0x7f020021;
        public static final int number_03=0x7f020022;
        public static final int number_04=0x7f020023;
        public static final int number_05=0x7f020024;
        public static final int number_06=0x7f020025;
        public static final int number_07=0x7f020026;
        public static final int number_08=0x7f020027;
        public static final int number_09=0x7f020028;
        public static final int number_10=0x7f020029;
        public static final int number_11=0x7f02002a;
        public static final int number_12=0x7f02002b;
        public static final int number_13=0x7f02002c;
        public static final int number_14=0x7f02002d;
        public static final int number_15=0x7f02002e;
        public static final int number_16=0x7f02002f;
        public static final int number_17=0x7f020030;
        public static final int number_18=0x7f020031;
        public static final int number_19=0x7f020032;
        public static final int number_20=0x7f020033;
        public static final int number_21=0x7f020034;
        public static final int number_22=0x7f020035;
        public static final int number_23=0x7f020036;
        public static final int number_24=0x7f020037;
        public static final int number_25=0x7f020038;
        public static final int number_26=0x7f020039;
        public static final int number_27=0x7f02003a;
        public static final int number_28=0x7f02003b;
        public static final int number_29=0x7f02003c;
        public static final int number_30=0x7f02003d;
        public static final int number_31=0x7f02003e;
        public static final int number_32=0x7f02003f;
        public static final int number_33=0x7f020040;
        public static final int number_34=0x7f020041;
        public static final int number_35=0x7f020042;
        public static final int number_36=0x7f020043;
        public static final int number_37=0x7f020044;
        public static final int number_38=0x7f020045;
        public static final int number_39=0x7f020046;
        public static final int number_40=0x7f020047;
        public static final int number_41=0x7f020048;
        public static final int number_42=0x7f020049;
        public static final int number_43=0x7f02004a;
        public static final int number_44=0x7f02004b;
        public static final int number_45=0x7f02004c;
        public static final int number_46=0x7f02004d;
        public static final int number_47=0x7f02004e;
        public static final int number_48=0x7f02004f;
        public static final int number_49=0x7f020050;
        public static final int number_50=0x7f020051;
        public static final int number_51=0x7f020052;
        public static final int number_52=0x7f020053;
        public static final int number_53=0x7f020054;
        public static final int number_54=0x7f020055;
        public static final int number_55=0x7f020056;
        public static final int number_56=0x7f020057;
        public static final int number_57=0x7f020058;
        public static final int number_58=0x7f020059;
        public static final int number_59=0x7f02005a;
        public static final int ok_f=0x7f02005b;
        public static final int ok_n=0x7f02005c;
        public static final int ok_p=0x7f02005d;
        public static final int pause_d=0x7f02005e;
        public static final int pause_f=0x7f02005f;
        public static final int pause_n=0x7f020060;
        public static final int pause_p=0x7f020061;
        public static final int play_d=0x7f020062;
        public static final int play_f=0x7f020063;
        public static final int play_n=0x7f020064;
        public static final int play_p=0x7f020065;
        public static final int reset_d=0x7f020066;
        public static final int reset_f=0x7f020067;
        public static final int reset_n=0x7f020068;
        public static final int reset_p=0x7f020069;
        public static final int selector_list=0x7f02006a;
    }
    public static final class id {
        public static final int add_preset=0x7f0c0015;
        public static final int btn_action=0x7f0c0008;
        public static final int btn_add=0x7f0c000a;
        public static final int btn_list=0x7f0c0007;
        public static final int btn_ok=0x7f0c0003;
        public static final int btn_reset=0x7f0c0009;
        public static final int delete_preset=0x7f0c0017;
        public static final int dialog_msg=0x7f0c0000;
        public static final int edit_preset=0x7f0c0016;
        public static final int imgIndicator=0x7f0c0005;
        public static final int item=0x7f0c000c;
        public static final int list=0x7f0c000b;
        public static final int preferences=0x7f0c0018;
        public static final int preset_name=0x7f0c0006;
        public static final int preset_name_edit=0x7f0c0002;
        public static final int screen_main=0x7f0c0001;
        public static final int scroll_container=0x7f0c0004;
        public static final int wheel_hour=0x7f0c000d;
        public static final int wheel_min=0x7f0c000e;
        public static final int wheel_sec=0x7f0c000f;
        public static final int widget=0x7f0c0010;
        public static final int widget_data=0x7f0c0012;
        public static final int widget_init=0x7f0c0011;
        public static final int widget_name=0x7f0c0013;
        public static final int widget_time=0x7f0c0014;
    }
    public static final class integer {
        public static final int deftimer_1_value=0x7f080001;
        public static final int deftimer_2_value=0x7f080002;
        public static final int deftimer_3_value=0x7f080003;
        public static final int deftimer_4_value=0x7f080004;
        public static final int deftimer_5_value=0x7f080005;
        public static final int deftimer_6_value=0x7f080006;
        public static final int deftimer_7_value=0x7f080007;
        public static final int state_completed_widget_size=0x7f080000;
    }
    public static final class layout {
        public static final int dialog_msg_box=0x7f030000;
        public static final int dialog_msg_version=0x7f030001;
        public static final int dialog_preset=0x7f030002;
        public static final int list_item=0x7f030003;
        public static final int main=0x7f030004;
        public static final int wheel_item=0x7f030005;
        public static final int wheel_picker=0x7f030006;
        public static final int widget=0x7f030007;
    }
    public static final class menu {
        public static final int options_menu=0x7f0b0000;
    }
    public static final class raw {
        public static final int sound_final=0x7f060000;
        public static final int sound_tick2=0x7f060001;
    }
    public static final class string {
        public static final int add_dialog_title=0x7f070006;
        public static final int alert_already_exists=0x7f07000c;
        public static final int alert_empty_name=0x7f07000a;
        public static final int alert_empty_time=0x7f07000b;
        public static final int app_name=0x7f070000;
        public static final int confirm_delete=0x7f07000d;
        public static final int crystal_font=0x7f07000f;
        public static final int deftimer_1_name=0x7f070019;
        public static final int deftimer_2_name=0x7f07001a;
        public static final int deftimer_3_name=0x7f07001b;
        public static final int deftimer_4_name=0x7f07001c;
        public static final int deftimer_5_name=0x7f07001d;
        public static final int deftimer_6_name=0x7f07001e;
        public static final int deftimer_7_name=0x7f07001f;
        public static final int delete_dialog_title=0x7f070008;
        public static final int dialog_edit_hint=0x7f070009;
        public static final int edit_dialog_title=0x7f070007;
        public static final int go_market=0x7f07000e;
        public static final int pref_title=0x7f070010;
        public static final int prefkey_crystalfont=0x7f070018;
        public static final int prefkey_soundfinal=0x7f070017;
        public static final int prefkey_soundtick=0x7f070016;
        public static final int preftitle_about=0x7f070011;
        public static final int preftitle_crystalfont=0x7f070015;
        public static final int preftitle_soundfinal=0x7f070014;
        public static final int preftitle_soundtick=0x7f070013;
        public static final int preftitle_version=0x7f070012;
        public static final int select_preset=0x7f070005;
        public static final int state_completed=0x7f070001;
        public static final int state_initial=0x7f070004;
        public static final int state_not_running=0x7f070003;
        public static final int state_running=0x7f070002;
    }
    public static final class style {
        public static final int MixDialog=0x7f0a0000;
    }
    public static final class xml {
        public static final int spacetimer_preferences=0x7f050000;
        public static final int spacetimer_widget_info=0x7f050001;
    }
}
