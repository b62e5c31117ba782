package ru.pellanex.linkit;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
        /** Desired size of ad.
         @see com.google.android.gms.ads.AdSize#BANNER
@see com.google.android.gms.ads.AdSize#FULL_BANNER
@see com.google.android.gms.ads.AdSize#LARGE_BANNER
@see com.google.android.gms.ads.AdSize#LEADERBOARD
@see com.google.android.gms.ads.AdSize#MEDIUM_RECTANGLE
@see com.google.android.gms.ads.AdSize#SMART_BANNER
@see com.google.android.gms.ads.AdSize#WIDE_SKYSCRAPER
         */
        public static final int adSize = 0x7f010000;
        /** An array of supported ad sizes.
         @see com.google.android.gms.ads.AdSize#BANNER
@see com.google.android.gms.ads.AdSize#FULL_BANNER
@see com.google.android.gms.ads.AdSize#LARGE_BANNER
@see com.google.android.gms.ads.AdSize#LEADERBOARD
@see com.google.android.gms.ads.AdSize#MEDIUM_RECTANGLE
@see com.google.android.gms.ads.AdSize#SMART_BANNER
@see com.google.android.gms.ads.AdSize#WIDE_SKYSCRAPER
         */
        public static final int adSizes = 0x7f010001;
        /** The ad unit ID provided by AdMob.
         */
        public static final int adUnitId = 0x7f010002;
        /** Whether or not to adjust the image view bounds to maintain the aspect ratio.
         */
        public static final int circleCrop = 0x7f010005;
        /** The aspect ratio to set.
         */
        public static final int imageAspectRatio = 0x7f010004;
        /** Whether or not to adjust the image view bounds to maintain the aspect ratio.
         */
        public static final int imageAspectRatioAdjust = 0x7f010003;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f070000;
        public static final int common_signin_btn_dark_text_default = 0x7f070001;
        public static final int common_signin_btn_dark_text_disabled = 0x7f070002;
        public static final int common_signin_btn_dark_text_focused = 0x7f070003;
        public static final int common_signin_btn_dark_text_pressed = 0x7f070004;
        public static final int common_signin_btn_default_background = 0x7f070005;
        public static final int common_signin_btn_light_text_default = 0x7f070006;
        public static final int common_signin_btn_light_text_disabled = 0x7f070007;
        public static final int common_signin_btn_light_text_focused = 0x7f070008;
        public static final int common_signin_btn_light_text_pressed = 0x7f070009;
        public static final int common_signin_btn_text_dark = 0x7f07000a;
        public static final int common_signin_btn_text_light = 0x7f07000b;
    }
    public static final class dimen {
        /** Default screen margins, per the Android Design guidelines.
         Example customization of dimensions originally defined in res/values/dimens.xml
 (such as screen margins) for sw720dp devices (e.g. 10" tablets in landscape)
 */
        public static final int activity_horizontal_margin = 0x7f050000;
        public static final int activity_vertical_margin = 0x7f050001;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020000;
        public static final int common_ic_googleplayservices = 0x7f020001;
        public static final int ic_launcher = 0x7f020002;
    }
    public static final class id {
        public static final int action_settings = 0x7f0a0004;
        public static final int adView = 0x7f0a0003;
        public static final int adjust_height = 0x7f0a0000;
        public static final int adjust_width = 0x7f0a0001;
        public static final int none = 0x7f0a0002;
    }
    public static final class integer {
        /** Creative version of the Google Play services library used to create this application.

   This resource is primarily used to ensure that the library matches the
   version used to build the application. 
   This is especially important when using Google Maps V2.
 */
        public static final int google_play_services_version = 0x7f080000;
    }
    public static final class layout {
        public static final int activity_main = 0x7f030000;
    }
    public static final class menu {
        public static final int main = 0x7f090000;
    }
    public static final class string {
        public static final int accept = 0x7f04001e;
        public static final int action_settings = 0x7f04001f;
        public static final int app_name = 0x7f040020;
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f040021;
        public static final int auth_google_play_services_client_google_display_name = 0x7f040022;
        public static final int banner_ad_unit_id = 0x7f040023;
        public static final int common_android_wear_notification_needs_update_text = 0x7f040000;
        public static final int common_android_wear_update_text = 0x7f040001;
        public static final int common_android_wear_update_title = 0x7f040002;
        public static final int common_google_play_services_api_unavailable_text = 0x7f040003;
        public static final int common_google_play_services_enable_button = 0x7f040004;
        public static final int common_google_play_services_enable_text = 0x7f040005;
        public static final int common_google_play_services_enable_title = 0x7f040006;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f040007;
        public static final int common_google_play_services_install_button = 0x7f040008;
        public static final int common_google_play_services_install_text_phone = 0x7f040009;
        public static final int common_google_play_services_install_text_tablet = 0x7f04000a;
        public static final int common_google_play_services_install_title = 0x7f04000b;
        public static final int common_google_play_services_invalid_account_text = 0x7f04000c;
        public static final int common_google_play_services_invalid_account_title = 0x7f04000d;
        public static final int common_google_play_services_needs_enabling_title = 0x7f04000e;
        public static final int common_google_play_services_network_error_text = 0x7f04000f;
        public static final int common_google_play_services_network_error_title = 0x7f040010;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f040011;
        public static final int common_google_play_services_notification_ticker = 0x7f040012;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f040013;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f040014;
        public static final int common_google_play_services_unknown_issue = 0x7f040015;
        public static final int common_google_play_services_unsupported_text = 0x7f040016;
        public static final int common_google_play_services_unsupported_title = 0x7f040017;
        public static final int common_google_play_services_update_button = 0x7f040018;
        public static final int common_google_play_services_update_text = 0x7f040019;
        public static final int common_google_play_services_update_title = 0x7f04001a;
        public static final int common_google_play_services_updating_text = 0x7f04001b;
        public static final int common_google_play_services_updating_title = 0x7f04001c;
        public static final int common_open_on_phone = 0x7f04001d;
        public static final int create_calendar_message = 0x7f040024;
        public static final int create_calendar_title = 0x7f040025;
        public static final int decline = 0x7f040026;
        public static final int hello_world = 0x7f040027;
        public static final int store_picture_message = 0x7f040028;
        public static final int store_picture_title = 0x7f040029;
    }
    public static final class style {
        /**
            Base application theme, dependent on API level. This theme is replaced
            by AppBaseTheme from res/values-vXX/styles.xml on newer devices.
        
            Theme customizations available in newer API levels can go in
            res/values-vXX/styles.xml, while customizations related to
            backward-compatibility can go here.
        
            Base application theme for API 11+. This theme completely replaces
            AppBaseTheme from BOTH res/values/styles.xml and
            res/values-v11/styles.xml on API 11+ devices.
    
 API 11 theme customizations can go here.
            Base application theme for API 14+. This theme completely replaces
            AppBaseTheme from res/values/styles.xml, res/values-v11/styles.xml and
            res/values-v14/styles.xml on API 14+ devices.
    
 API 14 theme customizations can go here.
         */
        public static final int AppBaseTheme = 0x7f060000;
        /** Application theme.
    
 All customizations that are NOT specific to a particular API-level can go here.
         */
        public static final int AppTheme = 0x7f060001;
        public static final int Theme_IAPTheme = 0x7f060002;
    }
    public static final class styleable {
        /** Attributes that can be used with a AdsAttrs.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #AdsAttrs_adSize ru.pellanex.linkit:adSize}</code></td><td>Desired size of ad.
@see com.google.android.gms.ads.AdSize#BANNER
@see com.google.android.gms.ads.AdSize#FULL_BANNER
@see com.google.android.gms.ads.AdSize#LARGE_BANNER
@see com.google.android.gms.ads.AdSize#LEADERBOARD
@see com.google.android.gms.ads.AdSize#MEDIUM_RECTANGLE
@see com.google.android.gms.ads.AdSize#SMART_BANNER
@see com.google.android.gms.ads.AdSize#WIDE_SKYSCRAPER</td></tr>
           <tr><td><code>{@link #AdsAttrs_adSizes ru.pellanex.linkit:adSizes}</code></td><td>An array of supported ad sizes.
@see com.google.android.gms.ads.AdSize#BANNER
@see com.google.android.gms.ads.AdSize#FULL_BANNER
@see com.google.android.gms.ads.AdSize#LARGE_BANNER
@see com.google.android.gms.ads.AdSize#LEADERBOARD
@see com.google.android.gms.ads.AdSize#MEDIUM_RECTANGLE
@see com.google.android.gms.ads.AdSize#SMART_BANNER
@see com.google.android.gms.ads.AdSize#WIDE_SKYSCRAPER</td></tr>
           <tr><td><code>{@link #AdsAttrs_adUnitId ru.pellanex.linkit:adUnitId}</code></td><td>The ad unit ID provided by AdMob.</td></tr>
           </table>
           @see #AdsAttrs_adSize
           @see #AdsAttrs_adSizes
           @see #AdsAttrs_adUnitId
         */
        public static final int[] AdsAttrs = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link ru.pellanex.linkit.R.attr#adSize}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>BANNER</code></td><td>320x50</td><td></td></tr>
<tr><td><code>FULL_BANNER</code></td><td>468x60</td><td></td></tr>
<tr><td><code>LARGE_BANNER</code></td><td>320x100</td><td></td></tr>
<tr><td><code>LEADERBOARD</code></td><td>728x90</td><td></td></tr>
<tr><td><code>MEDIUM_RECTANGLE</code></td><td>300x250</td><td></td></tr>
<tr><td><code>SMART_BANNER</code></td><td>Screen width x 32|50|90</td><td></td></tr>
<tr><td><code>WIDE_SKYSCRAPER</code></td><td>160x600</td><td></td></tr>
</table>

          @attr name ru.pellanex.linkit:adSize
        */
        public static final int AdsAttrs_adSize = 0;
        /**
          <p>This symbol is the offset where the {@link ru.pellanex.linkit.R.attr#adSizes}
          attribute's value can be found in the {@link #AdsAttrs} array.


          <p>Must be one of the following constant values.</p>
<table>
<colgroup align="left" />
<colgroup align="left" />
<colgroup align="left" />
<tr><th>Constant</th><th>Value</th><th>Description</th></tr>
<tr><td><code>BANNER</code></td><td>320x50</td><td></td></tr>
<tr><td><code>FULL_BANNER</code></td><td>468x60</td><td></td></tr>
<tr><td><code>LARGE_BANNER</code></td><td>320x100</td><td></td></tr>
<tr><td><code>LEADERBOARD</code></td><td>728x90</td><td></td></tr>
<tr><td><code>MEDIUM_RECTANGLE</code></td><td>300x250</td><td></td></tr>
<tr><td><code>SMART_BANNER</code></td><td>Screen width x 32|50|90</td><td></td></tr>
<tr><td><code>WIDE_SKYSCRAPER</code></td><td>160x600</td><td></td></tr>
</table>

          @attr name ru.pellanex.linkit:adSizes
        */
        public static final int AdsAttrs_adSizes = 1;
        /**
          <p>This symbol is the offset where the {@link ru.pellanex.linkit.R.attr#adUnitId}
          attribute's value can be found in the {@link #AdsAttrs} array.


          @attr name ru.pellanex.linkit:adUnitId
        */
        public static final int AdsAttrs_adUnitId = 2;
        /** Attributes that can be used with a LoadingImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LoadingImageView_circleCrop ru.pellanex.linkit:circleCrop}</code></td><td>Whether or not to adjust the image view bounds to maintain the aspect ratio.</td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatio ru.pellanex.linkit:imageAspectRatio}</code></td><td>The aspect ratio to set.</td></tr>
           <tr><td><code>{@link #LoadingImageView_imageAspectRatioAdjust ru.pellanex.linkit:imageAspectRatioAdjust}</code></td><td>Whether or not to adjust the image view bounds to maintain the aspect ratio.</td></tr>
           </table>
           @see #LoadingImageView_circleCrop
           @see #LoadingImageView_imageAspectRatio
           @see #LoadingImageView_imageAspectRatioAdjust
         */
        public static final int[] LoadingImageView = {
            0x7f010003, 0x7f010004, 0x7f010005
        };
        /**
          <p>This symbol is the offset where the {@link ru.pellanex.linkit.R.attr#circleCrop}
          attribute's value can be found in the {@link #LoadingImageView} array.


          @attr name ru.pellanex.linkit:circleCrop
        */
        public static final int LoadingImageView_circleCrop = 2;
        /**
          <p>This symbol is the offset where the {@link ru.pellanex.linkit.R.attr#imageAspectRatio}
          attribute's value can be found in the {@link #LoadingImageView} array.


          @attr name ru.pellanex.linkit:imageAspectRatio
        */
        public static final int LoadingImageView_imageAspectRatio = 1;
        /**
          <p>This symbol is the offset where the {@link ru.pellanex.linkit.R.attr#imageAspectRatioAdjust}
          attribute's value can be found in the {@link #LoadingImageView} array.


          @attr name ru.pellanex.linkit:imageAspectRatioAdjust
        */
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    };
}
