package cc.co.cyrizo.DSUI;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int about=0x7f070018;
        public static final int buttonApply=0x7f070016;
        public static final int buttonCancel=0x7f070017;
        public static final int item1=0x7f070019;
        public static final int linearLayout1=0x7f070001;
        public static final int linearLayout2=0x7f070004;
        public static final int linearLayout3=0x7f070007;
        public static final int linearLayout4=0x7f07000b;
        public static final int linearLayout5=0x7f07000e;
        public static final int linearLayout6=0x7f070011;
        public static final int linearLayout7=0x7f070014;
        public static final int spinSleepGov=0x7f070013;
        public static final int spinSleepMax=0x7f070010;
        public static final int spinSleepMin=0x7f07000d;
        public static final int spinWakeGov=0x7f070009;
        public static final int spinWakeMax=0x7f070006;
        public static final int spinWakeMin=0x7f070003;
        public static final int tableRow1=0x7f070015;
        public static final int textView1=0x7f070000;
        public static final int textView2=0x7f070002;
        public static final int textView3=0x7f070005;
        public static final int textView4=0x7f070008;
        public static final int textView5=0x7f07000a;
        public static final int textView6=0x7f07000c;
        public static final int textView7=0x7f07000f;
        public static final int textView8=0x7f070012;
    }
    public static final class layout {
        public static final int dropdown_item=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int labelBtnApply=0x7f040009;
        public static final int labelBtnCancel=0x7f04000a;
        public static final int labelSleepGov=0x7f040007;
        public static final int labelSleepMax=0x7f040006;
        public static final int labelSleepMin=0x7f040005;
        public static final int labelSleepStateSetting=0x7f040008;
        public static final int labelWakeGov=0x7f040004;
        public static final int labelWakeMax=0x7f040002;
        public static final int labelWakeMin=0x7f040003;
        public static final int labelWakeStateSetting=0x7f040001;
        public static final int labelchkBoxReboot=0x7f04000b;
        public static final int menuAbout=0x7f04000c;
        public static final int menuHelp=0x7f04000d;
    }
    public static final class style {
        public static final int styleName=0x7f050000;
    }
}
