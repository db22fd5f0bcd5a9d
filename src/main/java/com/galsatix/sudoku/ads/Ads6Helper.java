/*
 * Ad helper of type Support6 that chooses which banner id list to rotate through and names its
 * saved rating key, starting at rating 2.
 */
package com.galsatix.sudoku.ads;

import com.galsatix.sudoku.MainActivity;

import java.util.List;

public class Ads6Helper extends AdsNHelper {
    public final static String Ads6CurrentRating = "Ads6CurrentRating";

    public Ads6Helper(AdsHolderInterface adsHolder, boolean isLandscape) {
        super(adsHolder, isLandscape);
    }

    @Override
    public AdsType getAdsType() {
        return AdsType.Support6;
    }

    @Override
    List<String> getCurrentList(){
        // The native banner list is used only in landscape and only when MainActivity allows
        // vertical banners. Every other case uses the regular banner list.
        if (isLandscape && MainActivity.showVertBanner()){
            return MainActivity.NativeBannerList;
        }else{
            return MainActivity.BannerList;
        }
    }

    @Override
    String getPrefCurrentRating(){
        return Ads6CurrentRating;
    }

    @Override
    int getStartCurrentRating(){
        return 2;
    }
}
