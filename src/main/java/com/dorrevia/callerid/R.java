package com.dorrevia.callerid;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int black=0x7f020002;

    public static int ic_launcher_background=0x7f020005;

    public static int purple_200=0x7f020008;

    public static int purple_500=0x7f020009;

    public static int purple_700=0x7f02000a;

    public static int teal_200=0x7f02000b;

    public static int teal_700=0x7f02000c;

    public static int white=0x7f02000f;
  }

  public static final class drawable {
    private drawable() {}

    public static int baked_goods_1=0x7f040001;

    public static int baked_goods_2=0x7f040002;

    public static int baked_goods_3=0x7f040003;

    public static int ic_launcher_background=0x7f04000a;

    public static int ic_launcher_foreground=0x7f04000b;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher=0x7f080000;

    public static int ic_launcher_foreground=0x7f080001;

    public static int ic_launcher_round=0x7f080002;
  }

  public static final class string {
    private string() {}

    public static int action_go=0x7f090000;

    public static int app_name=0x7f090002;

    public static int baking_title=0x7f090004;

    public static int image1_description=0x7f090011;

    public static int image2_description=0x7f090012;

    public static int image3_description=0x7f090013;

    public static int label_prompt=0x7f090016;

    public static int prompt_placeholder=0x7f090052;

    public static int results_placeholder=0x7f090055;
  }

  public static final class style {
    private style() {}

    public static int Theme_DorreviaCallerId=0x7f0a0009;
  }

  public static final class xml {
    private xml() {}

    public static int backup_rules=0x7f0c0000;

    public static int data_extraction_rules=0x7f0c0001;

    public static int network_security_config=0x7f0c0002;
  }
}
