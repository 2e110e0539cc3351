package com.jalvoza.finder;

public final class R {
  private R() {}

  public static final class color {
    public static int false_morel_red = 2131034214;

    public static int morel_yellow = 2131034788;

    public static int overlay_dark = 2131034846;

    private color() {}
  }

  public static final class drawable {
    public static int bg_circle_dark = 2131165305;

    public static int bg_seasonal_chip = 2131165306;

    public static int dot_indicator = 2131165339;

    public static int false_morel = 2131165340;

    public static int ic_back = 2131165344;

    public static int ic_camera = 2131165351;

    public static int ic_cross_filled = 2131165354;

    public static int ic_cross_hollow = 2131165355;

    public static int ic_delete = 2131165356;

    public static int ic_false_morel = 2131165357;

    public static int ic_history = 2131165358;

    public static int ic_home = 2131165359;

    public static int ic_info = 2131165360;

    public static int ic_launcher_background = 2131165362;

    public static int ic_launcher_foreground = 2131165363;

    public static int ic_save_location = 2131165371;

    public static int ic_settings = 2131165373;

    public static int ic_sound_off = 2131165374;

    public static int ic_sound_on = 2131165375;

    public static int ic_true_morel = 2131165376;

    public static int true_morel = 2131165453;

    private drawable() {}
  }

  public static final class id {
    public static int acknowledgeButton = 2131230768;

    public static int backButton = 2131230810;

    public static int bottomBar = 2131230818;

    public static int chevron = 2131230838;

    public static int childCoords = 2131230839;

    public static int childDate = 2131230840;

    public static int childDeleteButton = 2131230841;

    public static int clearAllButton = 2131230844;

    public static int confidenceText = 2131230853;

    public static int dateText = 2131230870;

    public static int deleteButton = 2131230876;

    public static int disclaimerScrollView = 2131230891;

    public static int dotIndicators = 2131230893;

    public static int emptyMessage = 2131230912;

    public static int historyButton = 2131230951;

    public static int homeButton = 2131230954;

    public static int infoButton = 2131230968;

    public static int labelText = 2131230975;

    public static int locationCoords = 2131230987;

    public static int locationDate = 2131230988;

    public static int locationLabel = 2131230989;

    public static int locationsRecyclerView = 2131230990;

    public static int modelMissingBanner = 2131231020;

    public static int nextButton = 2131231062;

    public static int overlayView = 2131231090;

    public static int permissionDeniedMessage = 2131231104;

    public static int previewView = 2131231109;

    public static int privacyPolicyLink = 2131231110;

    public static int recyclerView = 2131231116;

    public static int saveLocationButton = 2131231125;

    public static int settingsButton = 2131231149;

    public static int skipButton = 2131231157;

    public static int soundButton = 2131231165;

    public static int spotThumbnail = 2131231171;

    public static int submitImagesToggle = 2131231189;

    public static int takePictureButton = 2131231206;

    public static int thumbnail = 2131231223;

    public static int timerHintText = 2131231225;

    public static int viewPager = 2131231247;

    public static int yourLocationsButton = 2131231266;

    public static int zoomSlider = 2131231267;

    private id() {}
  }

  public static final class layout {
    public static int activity_disclaimer = 2131427356;

    public static int activity_foraging_guide = 2131427357;

    public static int activity_history = 2131427358;

    public static int activity_locations = 2131427359;

    public static int activity_main = 2131427360;

    public static int activity_settings = 2131427361;

    public static int item_history = 2131427380;

    public static int item_location = 2131427381;

    public static int item_location_child = 2131427382;

    public static int page_guide_hollow_test = 2131427440;

    public static int page_guide_identification = 2131427441;

    public static int page_guide_practices = 2131427442;

    private layout() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_adaptive_back = 2131558401;

    public static int ic_launcher_adaptive_fore = 2131558402;

    public static int ic_launcher_round = 2131558403;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131689500;

    public static int image_collection_dialog_message = 2131689544;

    public static int image_collection_dialog_title = 2131689545;

    public static int pref_submit_images = 2131689652;

    public static int pref_submit_images_desc = 2131689653;

    public static int privacy_policy = 2131689654;

    public static int settings_title = 2131689659;

    private string() {}
  }

  public static final class style {
    public static int Theme_Finder = 2131755559;

    private style() {}
  }
}
