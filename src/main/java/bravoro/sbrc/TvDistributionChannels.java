/*
 * Defines byte codes for distribution channels and turns the channel string in the app's manifest
 * meta-data into one of them. Missing package info, missing meta-data, a missing or non-string
 * channel entry and the "(miniservice)" marker all give 0, the same value as kNotFullService. Any
 * string not listed gives kUnknown.
 */
package bravoro.sbrc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 获取当前遥控器所属的渠道的ID。
 */
@SDKExported
public class TvDistributionChannels {
    /**
     * This value is shared with every no-channel result of getCurrentChannel.
     */
    public final static byte kNotFullService = 0;
    public final static byte kUnknown = 0x01;
    public final static byte kIJia = 0x02;
    public final static byte kShafa = 0x03;
    public final static byte kLeTV = 0x04;
    public final static byte kTvHuan = 0x05;
    public final static byte kHerFans = 0x06;
    public final static byte k7po = 0x07;
    public final static byte kZNDS = 0x08;
    public final static byte kXiaoMi = 0x09;
    public final static byte kKonka = 0x0a;
    public final static byte kDianShiJia = 0x0b;
    public final static byte kGooglePlay = 0x0c;
    public final static byte kFoxconn = 0x0d;
    public final static byte kYunFanTV = 0x0e;
    public final static byte kHuawei = 0x0f;
    public final static byte kTVAMT = 0x10;
    public final static byte kHaier = 0x11;
    /**
     * Values 0x12, 0x13, 0x1a to 0x1c and 0x21 are not assigned here, so code handling these
     * values cannot assume a contiguous range.
     */
    public final static byte kAOSP = 0x14;
    public final static byte kObbetia = 0x15;
    public final static byte kAmlogic = 0x16;
    public final static byte kMindStore = 0x17;
    public final static byte kKtvme = 0x18;
    public final static byte kQimu = 0x19;
    public final static byte kZTE9 = 0x1d;
    public final static byte kBexa = 0x1e;
    public final static byte kHisense = 0x1f;
    public final static byte kWhaley = 0x20;
    public final static byte kBexa2984 = 0x22;
    public final static byte kPicoman = 0x23;
    public final static byte kCntv = 0x24;
    public final static byte kFuntv = 0x25;
    public final static byte kPhilips = 0x26;
    public final static byte kICiten03 = 0x27;

    /**
     * This stands in a separate block; codes between 0x28 and 0x32 are not assigned here.
     */
    public final static byte k51VApp = 0x33;

    public final static byte kBravoroQQ = 0x64;  // 100d
    public final static byte kBravoroVIP = 0x65;  // 101d
    public final static byte kBravoro = 0x66;  // 102d
    public final static byte kIHDC = 0x67;  // 103

    // internal codes
    public final static byte kTest = (byte) 0xCA;
    /**
     * Values above 127 need the byte cast and come out negative: 0xC9 is stored as -55 and 0xC8 as
     * -56, just as 0xCA above is -54.
     */
    public final static byte kTrace = (byte) 0xC9;
    public final static byte kDebug = (byte) 0xC8;

    /**
     * 从AndroidManifest.xml读取'UMENG_CHANNEL' meta-data的值，并转成渠道号。
     * @param context 当前context
     * @return 渠道号
     */
    public static byte getCurrentChannel(Context context) {
        // Reads the meta-data of the calling app's own package, found through the context.
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            // GET_META_DATA is needed for ai.metaData to be filled; without it the bundle would be
            // null and every call would return 0.
            ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        Bundle bundle;
        if ((bundle = ai.metaData) == null) {
            return 0;
        }
        // getString gives null both when the key is absent and when the manifest value is not a
        // string, such as a plain number; both cases return 0.
        String umengChannel = bundle.getString("UMENG_CHANNEL");
        if (umengChannel == null) {
            return 0;
        }

        // Matching is exact and case-sensitive; only the debug code accepts two spellings, debug
        // and Debug.
        switch (umengChannel) {
        // This marker yields 0 rather than kUnknown.
        case "(miniservice)":
            return 0;
        case "iJia":
            return kIJia;
        case "shafa":
            return kShafa;
        case "Letv":
            return kLeTV;
        case "huanTv":
            return kTvHuan;
        case "hefaner":
            return kHerFans;
        case "7po":
            return k7po;
        case "ZNDS":
            return kZNDS;
        case "xiaomi":
            return kXiaoMi;
        case "konka":
            return kKonka;
        case "dianshijia":
            return kDianShiJia;
        case "googleplay":
            return kGooglePlay;
        case "foxconn":
            return kFoxconn;
        case "yunfantv":
            return kYunFanTV;
        case "huawei":
            return kHuawei;
        case "zhuoying":
            return kTVAMT;
        case "haier":
            return kHaier;
        case "aosp":
            return kAOSP;
        case "obbetia":
            return kObbetia;
        case "amlogic":
            return kAmlogic;
        case "mindstore":
            return kMindStore;
        case "ktvme":
            return kKtvme;
        case "qimu":
            return kQimu;
        case "zhongjiu":
            return kZTE9;
        case "bexa":
            return kBexa;
        case "hisense":
            return kHisense;
        case "whaley":
            return kWhaley;
        case "bexa2984":
            return kBexa2984;
        case "picoman":
            return kPicoman;
        case "cntv":
            return kCntv;
        case "funtv":
            return kFuntv;
        case "philips":
            return kPhilips;
        case "iciten03":
            return kICiten03;
        case "vtion":
            return k51VApp;
        case "hihexqq":
            return kBravoroQQ;
        case "hihexvip":
            return kBravoroVIP;
        case "bravoro":
            return kBravoro;
        case "IHDC":
            return kIHDC;

        // internal codes
        case "test":
            return kTest;
        case "trace":
            return kTrace;
        case "debug":
        case "Debug":
            return kDebug;

        // The explicit (?) case gives the same kUnknown as the default.
        case "(?)":
            return kUnknown;
        default:
            return kUnknown;
        }
    }
}
