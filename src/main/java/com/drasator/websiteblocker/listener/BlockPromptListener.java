/*
 * Callback offering two actions: opening app blocking or website blocking.
 */
package com.drasator.websiteblocker.listener;

public interface BlockPromptListener {
    void openAppBlock();
    void openWebsiteBlock();
}
