package se.fenvevo.skandiabankensms;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int market_icon=0x7f020000;
        public static final int skandiabanken=0x7f020001;
        public static final int skandiabanken_status=0x7f020002;
    }
    public static final class id {
        public static final int code=0x7f060005;
        public static final int copycode=0x7f060003;
        public static final int launchmarket=0x7f060002;
        public static final int market_icon=0x7f060001;
        public static final int ok=0x7f060006;
        public static final int type=0x7f060004;
        public static final int version=0x7f060000;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int about_android_market=0x7f040008;
        public static final int app_name=0x7f040000;
        public static final int bankid_type=0x7f040004;
        public static final int cert_type=0x7f040007;
        public static final int login_type=0x7f040002;
        public static final int notification_ticker_text=0x7f040005;
        public static final int notification_title=0x7f040006;
        public static final int ok=0x7f040001;
        public static final int short_app_name=0x7f040009;
        public static final int title=0x7f040003;
        public static final int version=0x7f04000a;
    }
    public static final class style {
        public static final int Dialog=0x7f050000;
    }
}
