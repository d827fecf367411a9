/*
 * Static lookup from numeric id to a two-entry name array, index 0 the full name and index 1 the
 * short one; several ids share one array instance, so changing an element affects all of them.
 */
package app.dali;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/** Manufacturer names (full and short) by id. */
public final class ManufacturerTable {

    /**
     * SparseArray keeps keys sorted for binary-search lookup; append is fastest for ascending keys
     * and falls back to an ordinary insert otherwise, so the unordered ids below still land
     * correctly.
     */
    public static final SparseArray<String[]> byId = new SparseArray<>();
    public static final Map<String, String> names;

    static {
        names = new HashMap<>();
    }


    public static final String[] osramInfo = { "OSRAM GmbH", "OSRAM" };
    public static final String[] ercoInfo = { "ERCO GmbH", "ERCO" };
    public static final String[] signifyInfo = { "Signify Philips Lighting B.V.", "Signify" };
    public static final String[] bagInfo = { "BAG electronics GmbH", "b,a,g," };
    public static final String[] tridonicInfo = { "Tridonic GmbH & Co.KG", "Tridonic" };
    public static final String[] helvarInfo = { "Helvar", "Helvar" };
    public static final String[] tciInfo = { "TCI Telecomunicazioni Italia S.r.l.", "TCI" };

    static {
        // Ids are grouped by name array; get returns null for an id not listed here.
        byId.append(0x3DBD6D, bagInfo);

        byId.append(0x3DEE96, ercoInfo);

        byId.append(0x3D22B8, osramInfo);
        byId.append(0x3DC569, osramInfo);
        byId.append(0x3DC56A, osramInfo);
        byId.append(0x3DC56B, osramInfo);
        byId.append(0x3D2981, osramInfo);
        byId.append(0x3DCD7C, osramInfo);
        byId.append(0x3DD7A3, osramInfo);
        byId.append(0x3DE1A6, osramInfo);
        byId.append(0x3DFBDC, osramInfo);

        byId.append(0x850968, signifyInfo);
        byId.append(0x85096B, signifyInfo);
        byId.append(0x8507D3, signifyInfo);

        byId.append(0x6A0463, signifyInfo);

        byId.append(0x69A065, signifyInfo);
        byId.append(0x0BEB1F, signifyInfo);

        byId.append(0x896C82, tridonicInfo);
        byId.append(0x8B0200, tridonicInfo);

        byId.append(0x61F038, helvarInfo);

        byId.append(0x7A3BCF, tciInfo);
    }

}
