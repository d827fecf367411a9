/*
 * Resolves and prepares a documents folder for one variant entry. On API 29 and later the base is
 * the app-specific external Documents folder, and on older versions it is the public Documents
 * folder. The subfolder is named after the entry's key, and a .nomedia file is created inside it.
 * Failures are only logged, and the directory is returned either way.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.model.VariantRegistry;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class DocumentDirectoryProvider {
    public final VariantRegistry.VariantEntry location;

    public DocumentDirectoryProvider(VariantRegistry.VariantEntry location) {
        super();

        this.location = location;
    }

    public File getDocumentDirectory(Context context) {
        java.io.File externalDocumentPath;

        if (Build.VERSION.SDK_INT >= 29) {
            externalDocumentPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        } else {
            externalDocumentPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        }

        final File directory = new File(externalDocumentPath, location.key.name().toLowerCase(Locale.ENGLISH));
        // mkdirs also returns false when the folder already exists, so only a folder that is still
        // missing is logged as a failure.
        if (!directory.mkdirs() && !directory.exists()) {
            CasaLog.info("documentPath: failed to make dirs " + directory);
        }

        // A .nomedia file tells the Android media scanner to skip this folder.
        final File nomedia = new File(directory, ".nomedia");
        if (!nomedia.exists()) {
            try {
                if (!nomedia.createNewFile()) {
                    CasaLog.info("documentPath: failed to create new file");
                }
            } catch (IOException error) {
                CasaLog.error("failed to create .nomedia in " + directory.getAbsolutePath(), error);
            }
        }

        // The directory is returned even if creating it or the marker file failed.
        return directory;
    }
}
