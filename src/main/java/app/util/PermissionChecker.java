/*
 * Holds fixed lists of Android permission names and reports which requested permissions the given
 * context has not been granted. The three single-permission groups are joined once, at class load,
 * into one immutable list.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.common.collect.FluentIterable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class PermissionChecker {

    public static final List<String> cameraPermissions = Collections.singletonList("android.permission.CAMERA");
    public static final List<String> storagePermissions = Collections.singletonList("android.permission.WRITE_EXTERNAL_STORAGE");
    public static final List<String> locationPermissions = Collections.singletonList("android.permission.ACCESS_FINE_LOCATION");

    // camera, storage and location permissions combined into one list
    public static final List<String> allPermissions;

    /**
     * Each group is checked non-null before FluentIterable.concat joins them in camera, storage,
     * location order, and toList() fixes the result as an immutable copy.
     */
    static
    {
        Iterable[] groups = new Iterable[3];
        groups[0] = cameraPermissions;
        groups[1] = storagePermissions;
        groups[2] = locationPermissions;
        for (int index = 0; index < 3; index++)
            Objects.requireNonNull(groups[index]);
        allPermissions = FluentIterable.concat((Iterable<String>[]) groups).toList();
    }

    public final Context context;

    public PermissionChecker(Context context)
    {
        this.context = context;
    }


    /**
     * Checks each name against the context one by one, keeping the input order; a duplicate name
     * that is not granted appears twice.
     */
    public String[] getMissingPermissions(String... permissions)
    {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);

        // Passing the shared empty array lets toArray allocate a right-sized String array, which
        // is empty when everything is granted.
        return missing.toArray(Utils.EMPTY_STRING_ARRAY);
    }
}
