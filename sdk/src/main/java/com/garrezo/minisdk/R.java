package com.garrezo.minisdk;

public final class R {
  
  private R() {
  }

  public static final class layout {
    
    private layout() {
    }
    
    public static final int hk_activity_reward_video_ad_play = 0x7f030000;
    public static final int hk_video_finish_popup = 0x7f030001;
    
  }

  public static final class id {

    private id() {
    }

    public static final int hk_ad_bar = 0x7f020000;
    public static final int hk_ad_download = 0x7f020001;
    public static final int hk_ad_download_large = 0x7f020002;
    public static final int hk_ad_guide = 0x7f020003;
    public static final int hk_ad_icon = 0x7f020004;
    public static final int hk_ad_icon_large = 0x7f020005;
    public static final int hk_ad_intro = 0x7f020006;
    public static final int hk_ad_intro_large = 0x7f020007;
    public static final int hk_ad_title = 0x7f020008;
    public static final int hk_ad_title_large = 0x7f020009;
    public static final int hk_close = 0x7f02000a;
    public static final int hk_duration = 0x7f02000b;
    public static final int hk_mute_toggle = 0x7f02000c;
    public static final int hk_surface = 0x7f02000d;
    public static final int hk_video_finish_popup = 0x7f02000e;
    
  }

  public static final class drawable {

    private drawable() {
    }

    public static final int hk_ad_download = 0x7f010000;
    public static final int hk_ad_download_large = 0x7f010001;
    public static final int hk_duration_background = 0x7f010002;
    public static final int hk_ic_close = 0x7f010003;
    public static final int hk_ic_close_dark = 0x7f010004;
    public static final int hk_ic_download = 0x7f010005;
    public static final int hk_ic_mute_off = 0x7f010006;
    public static final int hk_ic_mute_on = 0x7f010007;
    public static final int hk_mute_toggle = 0x7f010008;

  }
}
