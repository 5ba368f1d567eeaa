package de.sylanix;

public final class R {
  private R() {}

  public static final class color {
    public static final int black=0x7f050022;
    public static final int ic_launcher_background=0x7f05007f;
    public static final int purple_200=0x7f05045d;
    public static final int purple_500=0x7f05045e;
    public static final int purple_700=0x7f05045f;
    public static final int teal_200=0x7f05046c;
    public static final int teal_700=0x7f05046d;
    public static final int white=0x7f050470;
    private color() {}
  }

  public static final class drawable {
    public static final int affe=0x7f070079;
    public static final int appicon=0x7f07007c;
    public static final int baum=0x7f07008b;
    public static final int besteck=0x7f07008c;
    public static final int custom_marker=0x7f0700c6;
    public static final int dromedar=0x7f0700d1;
    public static final int elefant=0x7f0700d2;
    public static final int gepard=0x7f0700d5;
    public static final int giraffe=0x7f0700d7;
    public static final int hamster=0x7f0700db;
    public static final int ic_filter_list_white_24dp=0x7f0700f0;
    public static final int ic_launcher_background=0x7f0700f8;
    public static final int ic_launcher_foreground=0x7f0700f9;
    public static final int ic_list_black_24dp=0x7f0700fb;
    public static final int ic_map_black_24dp=0x7f070100;
    public static final int kaenguru=0x7f070135;
    public static final int list=0x7f070138;
    public static final int marker=0x7f07015b;
    public static final int meso=0x7f070179;
    public static final int papagei=0x7f0701cd;
    public static final int rastplatz=0x7f0701f0;
    public static final int schildkroete=0x7f0701f3;
    public static final int search_black_24dp=0x7f0701f4;
    public static final int shetty=0x7f0701f8;
    public static final int sliders_h=0x7f0701f9;
    public static final int splashscreen=0x7f0701fa;
    public static final int wc=0x7f07020f;
    private drawable() {}
  }

  public static final class id {
    public static final int mapBoxListView=0x7f0901ad;
    public static final int mapBoxMapView=0x7f0901ae;
    public static final int mapBoxSwitcher=0x7f0901af;
    public static final int mapView=0x7f0901b1;
    public static final int marker_details_label=0x7f0901b3;
    public static final int marker_thumb=0x7f0901b4;
    public static final int marker_title=0x7f0901b5;
    public static final int pinSearch=0x7f09027d;
    public static final int poi_distance=0x7f090282;
    public static final int poi_image=0x7f090283;
    public static final int poi_title=0x7f090284;
    public static final int poiList=0x7f090281;
    public static final int showDetailsButton=0x7f0902de;
    public static final int showDetailsGroup=0x7f0902df;
    public static final int title=0x7f090339;
    private id() {}
  }

  public static final class layout {
    public static final int map_poi_item=0x7f0c0071;
    public static final int mapbox_map_fragment=0x7f0c0073;
    public static final int marker_bottomsheet=0x7f0c0076;
    public static final int marker_view=0x7f0c0077;
    private layout() {}
  }

  public static final class mipmap {
    public static final int ic_launcher=0x7f0f0000;
    public static final int ic_launcher_foreground=0x7f0f0001;
    public static final int ic_launcher_round=0x7f0f0002;
    private mipmap() {}
  }

  public static final class string {
    public static final int app_name=0x7f120028;
    public static final int default_web_client_id=0x7f120089;
    public static final int firebase_database_url=0x7f1200ac;
    public static final int gcm_defaultSenderId=0x7f1200b0;
    public static final int google_api_key=0x7f1200b1;
    public static final int google_app_id=0x7f1200b2;
    public static final int google_crash_reporting_api_key=0x7f1200b3;
    public static final int google_storage_bucket=0x7f1200b4;
    public static final int map_box_key=0x7f120111;
    public static final int mapbox_access_token=0x7f120112;
    public static final int project_id=0x7f120184;
    private string() {}
  }

  public static final class style {
    public static final int Theme_OpelZoo=0x7f1302c0;
    private style() {}
  }

  public static final class xml {
    public static final int backup_rules=0x7f150000;
    public static final int data_extraction_rules=0x7f150001;
    public static final int file_paths=0x7f150002;
    private xml() {}
  }
}
