/*
 * Holds the request code named for download permission requests.
 */
package com.garrilia;

public interface PermissionRequestCodes {
    int DOWNLOADS = 4444;
}
