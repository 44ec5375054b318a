/*
 * Maps device brands to short numeric codes and turns a code into a simplified Chinese display
 * name. Codes sit in separate bands (0 to 49, 100 to 106, 301 to 310, plus 1905), and kCurrent is
 * fixed once at class initialization from DeviceTypeResolver. toSimplifiedChineseName reads
 * Build.PRODUCT only for kTmall to pick a model-specific name; for any other code it uses a switch
 * whose default gives the same generic name as kUnknown.
 */
package bravoro.sbrc;

import android.os.Build;

@SDKExported
public final class Brands {
    /**
     * Zero doubles as the generic fallback: toSimplifiedChineseName returns the same name for
     * kUnknown as for any unlisted code.
     */
    public static final short kUnknown = 0;
    /**
     * Codes 2 through 49 follow without gaps; code 1 belongs to kAmazon, which is declared out of
     * order below, so the first band covers 0 to 49.
     */
    public static final short kObbetia = 2;
    public static final short kKaiboer = 3;
    public static final short kLeTV = 4;
    public static final short kHimedia = 5;
    public static final short kTmall = 6;
    public static final short kXiaoMi = 7;
    public static final short kGoogle = 8;
    public static final short kZTE9 = 9;
    public static final short k10moons = 10;
    public static final short kBesTV = 11;
    public static final short kCSQ = 12;
    public static final short kDiyoMate = 13;
    public static final short kDomyBox = 14;
    public static final short kDiMeiLa = 15;
    public static final short kHPH = 16;
    public static final short kHisense = 17;
    public static final short kHuawei = 18;
    public static final short kXgimi = 19;
    public static final short kJmGo = 20;
    public static final short kGiec = 21;
    public static final short kCuigi = 22;
    public static final short kKuaibo = 23;
    public static final short kLingyun = 24;
    public static final short kMysoto = 25;
    public static final short kEgreat = 26;
    public static final short kMinix = 27;
    public static final short kMikan = 28;
    public static final short kMyGica = 29;
    public static final short kMeLe = 30;
    public static final short kPPTV = 31;
    public static final short kTPLink = 32;
    public static final short kTangDou = 33;
    public static final short kTSHiFi = 34;
    public static final short kTaiXin = 35;
    public static final short kTogic = 36;
    public static final short kUTStarCom = 37;
    public static final short kVakuan = 38;
    public static final short kWobo = 39;
    public static final short kIneng = 40;
    public static final short kInphic = 41;
    public static final short kIder = 42;
    public static final short kCloudnet = 43;
    public static final short kEbox = 44;
    public static final short kYouku = 45;
    public static final short kChinaMobile = 46;
    public static final short kZivoo = 47;
    public static final short kFuntv = 48;
    public static final short kPhilips = 49;
    /**
     * Declared after kPhilips but numbered 1, filling the slot between kUnknown and kObbetia; a
     * new brand must be checked against the whole list, because two constants with the same value
     * would make the switch in toSimplifiedChineseName fail to compile.
     */
    public static final short kAmazon = 1;

    /**
     * The second band runs from 100 through 106 without gaps; codes 50 to 99 are unused, so an
     * input such as 75 reaches the default branch.
     */
    public static final short kBaidu = 100;
    public static final short kCanca = 101;
    public static final short kKtvme = 102;
    public static final short kGenymotion = 103;
    public static final short kBexa = 104;
    public static final short kWhaley = 105;
    public static final short kICiten = 106;

    /**
     * A lone code outside every band, equal to the digits in its name; it still fits in a short,
     * whose maximum is 32767.
     */
    public static final short k1905 = 1905;

    /**
     * The third band runs from 301 through 310; codes 107 to 300, and codes from 311 upward other
     * than 1905, get the default name.
     */
    public static final short kHaier = 301;
    public static final short kCoocaa = 302;
    public static final short kLenovo = 303;
    public static final short kTCL = 304;
    public static final short kChanghong = 305;
    public static final short kSamsung = 306;
    public static final short kSharp = 307;
    public static final short kSony = 308;
    public static final short kLG = 309;
    public static final short kKonka = 310;

    /**
     * A final static computed once during class initialization, so every later read sees the same
     * value.
     */
    public static final short kCurrent = DeviceTypeResolver.resolveDeviceCode();

    /**
     * Takes an int although the codes are shorts; each short constant widens to int for
     * comparison, and any int outside the listed codes, whether negative or too large for a short,
     * gets the default name. Every path assigns a string, so the result is never null.
     */
    public static String toSimplifiedChineseName(int brand) {
        String name = null;
        // kTmall is resolved before the switch because its name depends on Build.PRODUCT, which
        // describes the device this code runs on, whatever device the brand argument came from.
        if (brand == kTmall) {
            // In order to tell Tmall models apart, we look at the PRODUCT value.
            String product = Build.PRODUCT;
            // This is a substring test, so a PRODUCT such as MagicBox2_X matches, while the next
            // two checks need the exact PRODUCT string; MagicBox1s_Pro_X therefore falls through
            // to the generic name.
            if (product.contains("MagicBox2")) {
                name = "天猫魔盒2";
            } else if ("MagicBox1s_Pro".equals(product)) {
                name = "天猫1S增强版";
            } else if ("MagicBox_M11".equals(product)) {
                name = "天猫青春版";
            } else {
                name = "天猫魔盒";
            }
        }
        // Only the kTmall path sets name before this point, so every other code goes on to the
        // switch.
        if (name != null) {
            return name;
        }
        // Cases follow the bands of the constants; each one assigns a fixed string and breaks, so
        // no case falls through into the next brand.
        switch (brand) {
            case kUnknown:
                name = "智能电视";
                break;
            case kAmazon:
                name = "亚马逊";
                break;
            case kObbetia:
                name = "创维";
                break;
            case kKaiboer:
                name = "开博尔";
                break;
            case kLeTV:
                name = "乐视";
                break;
            case kHimedia:
                name = "海美迪";
                break;
            case kTmall:
                name = "天猫魔盒";
                break;
            case kXiaoMi:
                name = "小米";
                break;
            case kGoogle:
                name = "谷歌";
                break;
            case kZTE9:
                name = "中九";
                break;
            case k10moons:
                name = "天敏";
                break;
            case kBesTV:
                name = "百视通";
                break;
            case kCSQ:
                name = "创思奇";
                break;
            case kDiyoMate:
                name = "迪优美特";
                break;
            case kDomyBox:
                name = "大麦";
                break;
            case kDiMeiLa:
                name = "迪美拉";
                break;
            case kHPH:
                name = "HPH";
                break;
            case kHisense:
                name = "海信";
                break;
            case kHuawei:
                name = "华为";
                break;
            case kXgimi:
                name = "极米";
                break;
            case kJmGo:
                name = "坚果";
                break;
            case kGiec:
                name = "杰科";
                break;
            case kCuigi:
                name = "酷感";
                break;
            case kKuaibo:
                name = "快播";
                break;
            case kLingyun:
                name = "灵云";
                break;
            case kMysoto:
                name = "美赛图";
                break;
            case kEgreat:
                name = "亿格瑞";
                break;
            case kMinix:
                name = "MINIX";
                break;
            case kMikan:
                name = "米看";
                break;
            case kMyGica:
                name = "美如画";
                break;
            case kMeLe:
                name = "迈乐";
                break;
            case kPPTV:
                name = "PPBOX";
                break;
            case kTPLink:
                name = "TP-Link";
                break;
            case kTangDou:
                name = "糖豆";
                break;
            case kTSHiFi:
                name = "天尚";
                break;
            case kTaiXin:
                name = "泰信";
                break;
            case kTogic:
                name = "泰捷";
                break;
            case kUTStarCom:
                name = "UT";
                break;
            case kVakuan:
                name = "华广";
                break;
            case kWobo:
                name = "我播";
                break;
            case kIneng:
                name = "影能";
                break;
            case kInphic:
                name = "英菲克";
                break;
            case kIder:
                name = "忆典";
                break;
            case kCloudnet:
                name = "云网行";
                break;
            case kEbox:
                name = "亿播";
                break;
            case kYouku:
                name = "优酷";
                break;
            case kChinaMobile:
                name = "中移";
                break;
            case kZivoo:
                name = "智我";
                break;
            case kFuntv:
                name = "风行";
                break;
            case kPhilips:
                name = "飞利浦";
                break;

            // Cases for the 100 to 106 band; some of them return Latin-script names unchanged.
            case kBaidu:
                name = "百度";
                break;
            case kCanca:
                name = "创佳";
                break;
            case kKtvme:
                name = "K米";
                break;
            case kGenymotion:
                name = "Genymotion";
                break;
            case kBexa:
                name = "Bexa";
                break;

            case kWhaley:
                name = "微鲸";
                break;
            case kICiten:
                name = "兴天通讯";
                break;

            // The code 1905 maps to its own digits.
            case k1905:
                name = "1905";
                break;

            // Cases for the 301 to 310 band.
            case kHaier:
                name = "海尔";
                break;
            case kCoocaa:
                name = "酷开";
                break;
            case kLenovo:
                name = "联想";
                break;
            case kTCL:
                name = "TCL";
                break;
            case kChanghong:
                name = "长虹";
                break;
            case kSamsung:
                name = "三星";
                break;
            case kSharp:
                name = "夏普";
                break;
            case kSony:
                name = "索尼";
                break;
            case kLG:
                name = "LG";
                break;
            case kKonka:
                name = "康佳";
                break;

            // Reached for every code that is not listed, for example 50 or -1, and returns the
            // same string as kUnknown.
            default:
                name = "智能电视";
                break;
        }
        return name;
    }


}
