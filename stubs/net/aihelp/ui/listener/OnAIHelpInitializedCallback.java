/*
 * Stand-in for AIHelp's initialized callback: told once the support SDK is set up.
 */
package net.aihelp.ui.listener;

public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
