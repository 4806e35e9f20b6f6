/*
 * Two static tables keyed by device model name. profiles pairs a model with a string of
 * comma-separated numeric settings; groups pairs a model with a group number held as a string. The
 * tables are independent: GT-I9300 and Lenovo P70 appear only in groups, while XT883 and Lenovo
 * S880 appear in both.
 */
package com.fenvetix.device;

public class DeviceProfiles {
  /**
   * Each row is {model, settings}, and names that differ only by a suffix are separate rows, such
   * as ME525 and ME525+. Every settings string has five values and a trailing comma, then an
   * optional sixth field that most rows leave empty. String.split(",") without a limit drops that
   * trailing empty field, so those rows yield five parts and the rest yield six.
   */
  public static String[][] profiles = {
    //key: model
    //value: comma-separated settings
    {"MB525","32000,32000,1,200,250,"},
    {"XT320","32000,32000,0,200,250,"},
    {"ME722","32000,32000,1,200,250,"},
    {"XT531","32000,32000,1,200,250,"},
    {"XT390","32000,32000,0,200,250,"},
    {"XT701","32000,32000,1,200,250,"},
    {"XT800","32000,32000,1,200,250,"},
    {"ME525","32000,32000,1,200,250,"},
    {"MT680","32000,32000,0,200,250,"},
    {"ME525+","48000,48000,1,200,250,"},
    {"DROID2 GLOBAL","32000,32000,1,200,250,"},
    {"XT883","48000,48000,2,200,250,"},
    {"XT702","32000,32000,1,200,250,"},

    {"GT-I919","44100,44100,0,200,250,"},
    {"GT-I5700","44100,44100,0,200,250,"},
    {"GT-S5660","44100,44100,0,200,250,"},
    {"GT-I9008L","44100,44100,0,200,250,"},
    {"GT-I9088","44100,44100,0,250,250,"},
    {"GT-I9003","44100,44100,0,250,250,"},
    {"GT-S7562i","44100,44100,0,250,250,"},
    {"GT-I9103","48000,48000,1,200,250,"},
    {"GT-S6358","24000,32000,1,300,350,051A1F"},

    {"Galaxy Nexus","48000,48000,1,300,250,"},
    {"Galaxy Tab2 P3100","32000,32000,1,300,250,"},
    {"I9023","44100,44100,0,200,250,"},

    {"SCH-i809","44100,44100,0,200,250,"},
    {"SCH-i909","44100,44100,0,250,350,"},
    {"Nexus S","44100,44100,0,200,250,"},
    {"Lenovo S1-37AH0","48000,48000,0,300,400,071512"},
    {"Lenovo S2-38AH0","48000,48000,0,300,250,"},
    {"Lenovo A60","48000,48000,0,300,250,"},
    {"Lenovo A520","48000,48000,0,300,250,"},
    {"Lenovo A500","48000,48000,0,300,250,"},
    {"Lenovo S880","48000,48000,1,300,250,"},
    {"Lenovo A580","48000,48000,1,200,250,"},
    {"Lenovo A288t","44100,44100,0,300,250,050C09"},

    {"3GC101","48000,48000,0,300,400,051510"},
    {"3GW100","48000,48000,0,300,400,051510"},

    {"HUAWEI T8300","48000,48000,1,300,350,"},

    {"HTC Z710t","44100,44100,1,200,250,"},
    {"HTC T328t","44100,44100,0,300,300,080C04"},
    {"HTC S720e","44100,44100,0,200,250,071314"},
    {"HTC One X","44100,44100,0,200,250,071314"},

    {"Nexus One","44100,44100,1,200,250,"},
    {"ZTE-T U880","48000,48000,0,300,350,"},
    {"K-Touch W806+","48000,48000,1,200,250,"},
  };

  /**
   * Each row is {model, group}, with groups "1" to "6". Several models can share a group; group
   * "4" holds eight models.
   */
  public static String[][] groups = {
    //model,group
    //组01
    {"GT-I9308","1"},
    {"GT-I9300","1"},

    //组02
    {"XT883","2"},

    //组03
    {"Lenovo S880","3"},
    {"Lenovo S1-37AH0","3"},

    //组4
    {"Lenovo A520","4"},
    {"Lenovo A500","4"},
    {"Lenovo A366t","4"},
    {"Lenovo A698t","4"},
    {"Lenovo A60","4"},
    {"Lenovo A789","4"},
    {"XT702","4"},
    {"XT390","4"},

    //组5
    {"ME525+","5"},

    //组6
    {"Lenovo P70","6"},
    {"Lenovo P700","6"},
    {"Nexus One","6"},
  };
}
