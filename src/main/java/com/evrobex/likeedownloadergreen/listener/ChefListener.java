/*
 * Receives Chef's extraction result: both media URLs on success, or a failure signal.
 */
package com.evrobex.likeedownloadergreen.listener;

public interface ChefListener {

    void onChefSuccess(String vidUrl, String picUrl);
    void onChefFailed();

}
