/*
 * Plain row holder with public mutable fields for one capture.
 */
package com.drasator.websiteblocker.hidden;

public class HiddenItem {

    public int id;
    public String pkgName;
    public String appName;
    public long install;
    public String captureImage;
}
