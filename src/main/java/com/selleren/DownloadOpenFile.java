package com.selleren;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.garrilia.LMvdApp;

import java.io.File;

/**
 * Builds the intent that opens a downloaded file in an app that views its type.
 */
public class DownloadOpenFile {

    /**
     * ACTION_VIEW on the file through the app's FileProvider, typed by the file's extension. Null
     * when the file is missing or no app can open it.
     */
    public static Intent openFile(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        Context context = LMvdApp.getInstance();
        String extension = filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, "com.evmevex.sunwayapps.provider", file), type != null ? type : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }
}
