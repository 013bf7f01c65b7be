package com.core.ads;

import com.core.common.SdkLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The banners of every group (group -> banners); each banner reports here when it has loaded.
 */
public class BannerPool
{
    public final HashMap<String, ArrayList<BannerAd>> cache = new HashMap<String, ArrayList<BannerAd>>();

    /**
     * Only logs; banners stay in cache whether or not they have loaded.
     */
    public void onLoaded(BannerAd banner) {
        SdkLog.log("BannerPool#loaded " + banner);
    }
}
