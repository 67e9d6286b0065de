/*
 * Callback reporting the list position of a clicked app-block item.
 */
package com.drasator.websiteblocker.helper;

public interface AppblockCallBack {


    public void onAppblockClick(int position);

}
