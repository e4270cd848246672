package com.melmeno.hybrid.api.navigator;

/**
 * The app's own handling of Navigator calls. Other public methods (String params) take the actions
 * of the same name.
 */
public interface INavigatorAdapter {
    /** @return true when the adapter opened the page itself */
    boolean push(String params);

    /** @return true when the adapter closed the page itself */
    boolean pop(String params);
}
