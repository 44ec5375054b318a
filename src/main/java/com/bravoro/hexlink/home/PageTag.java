package com.bravoro.hexlink.home;

import com.bravoro.hexlink.HexlinkApplication;
import com.bravoro.hexlink.R;
import com.bravoro.hexlink.log.Logger;

public enum PageTag {
    /**
     * Fallback for unrecognized strings; PreviewManager skips it when building rows and cards.
     */
    unknown,

    video_bestv,
    video_pptv,
    video_live,

    local_cast,
    discover,

    my_application,

    // 应用商店
    zte9_appstore,

    konka_appstore,
    znds_appstore,
    shafa_appstore,
    coocaa_appstore,

    recommend_application,//推荐应用

    // WebView 链接
    webview_youku,
    webview_iqiyi,
    webview_bilibili,
    webview_tencent,

    webview_beva,
    webview_zte9_sports,

    /**
     * shortcut has no title, no url and the default store icon; PreviewGroup gives it the SHORTCUT
     * style and PreviewManager fills it from CardSet suggestions.
     */
    shortcut,
    main;

    /**
     * Matching is exact and case-sensitive on the constant name, e.g. "discover" gives discover
     * but "Discover" logs an error and gives unknown. A null id makes Enum.valueOf throw
     * NullPointerException, which this catch does not handle.
     */
    public static final PageTag fromTag(String id) {
        PageTag result;
        try {
            result = PageTag.valueOf(id);
        } catch (IllegalArgumentException e) {
            Logger.error("unrecognized tag: " + id);
            result = unknown;
        }
        return result;
    }

    // --------------------------- getters ------------------

    public static final int getTitleRes(PageTag tag) {
        // 0 means "no title" and is what getTitle checks; shortcut and unknown match no case and
        // keep it.
        int result = 0;
        switch (tag) {
            case video_bestv:
                result = R.string.video_bestv;
                break;
            case video_pptv:
                result = R.string.video_pptv;
                break;
            case video_live:
                result = R.string.video_live;
                break;
            case local_cast:
                result = R.string.local_cast;
                break;
            case discover:
                result = R.string.tag_discover;
                break;
            case my_application:
                result = R.string.my_application;
                break;
            case zte9_appstore:
                result = R.string.zte9_appstore;
                break;
            // All five store tags and recommend_application share one generic store title.
            case konka_appstore:
            case znds_appstore:
            case shafa_appstore:
            case coocaa_appstore:
            case recommend_application:
                result = R.string.appstore;
                break;
            case webview_youku:
                result = R.string.tag_video_youku;
                break;
            case webview_iqiyi:
                result = R.string.tag_video_iqiyi;
                break;
            case webview_bilibili:
                result = R.string.tag_video_bilibili;
                break;
            case webview_tencent:
                result = R.string.tag_video_tencent;
                break;
            case main:
                result = R.string.tag_main_content;
                break;
            case webview_beva:
                result = R.string.tag_beva;
                break;
            case webview_zte9_sports:
                result = R.string.tag_zte9_sports;
                break;
        }
        return result;
    }

    /**
     * Returns null for any tag whose getTitleRes is 0, such as shortcut or unknown; needs the
     * application instance to exist.
     */
    public static final String getTitle(PageTag tag) {
        int res = PageTag.getTitleRes(tag);
        if (res != 0) {
            return HexlinkApplication.getInstance().getResources().getString(res);
        }
        return null;
    }

    public static final int getIconRes(PageTag tag) {
        // Default icon, kept by discover, every appstore tag, webview_zte9_sports, shortcut and
        // unknown.
        int result = R.drawable.btn_home_store;
        switch (tag) {
            case video_bestv:
                result = R.drawable.btn_home_tv;
                break;
            case video_pptv:
                result = R.drawable.btn_home_tv;
                break;
            case video_live:
                result = R.drawable.btn_home_tv;
                break;
            case local_cast:
                result = R.drawable.btn_home_airdrop;
                break;
            case my_application:
                result = R.drawable.btn_home_myapp;
                break;
            case webview_youku:
                result = R.drawable.btn_home_youku;
                break;
            case webview_iqiyi:
                result = R.drawable.btn_home_iqiyi;
                break;
            case webview_bilibili:
                result = R.drawable.btn_home_bilibili;
                break;
            case webview_tencent:
                result = R.drawable.btn_home_tencent;
                break;
            case main:
                result = R.drawable.btn_home_home;
                break;
            case webview_beva:
                result = R.drawable.btn_home_beva;
                break;
        }
        return result;
    }

    public static final String getUrl(PageTag tag) {
        String result = null;
        switch (tag) {
            case video_bestv:
            case video_pptv:
            case video_live:
            case local_cast:
            case discover:
            case my_application:
            case zte9_appstore:
            case konka_appstore:
            case znds_appstore:
            case shafa_appstore:
            case coocaa_appstore:
            case recommend_application: {
                // String concatenation uses the enum's name, so the datauri value round-trips
                // through fromTag.
                result = "hexlink://native?datauri=" + tag;
                break;
            }
            case webview_youku:
                result = "http://www.youku.com";
                break;
            case webview_iqiyi:
                result = "http://www.iqiyi.com";
                break;
            case webview_bilibili:
                result = "http://www.bilibili.com";
                break;
            case webview_tencent:
                result = "http://m.v.qq.com";
                break;
            case main:
                result = "hexlink://native?datauri=main";
                break;
            case webview_beva:
                result = "http://m.beva.com/erge/?from=appwebview&cid=haolian";
                break;
        }
        return result;
    }
}
