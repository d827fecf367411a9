/*
 * Turns a server list of history entries into two sorted lists of Snapshot items and hands them to
 * a NetworkHistoryPage on the UI thread. On a ResultOk status the payload is read as a JSONArray;
 * each entry's type picks its list, and its UTC time stamp is parsed to epoch milliseconds and
 * formatted for display in the app's language. Any other status posts two empty lists instead, so
 * the page gets a result on failure too. All snapshots from one call share a single click listener
 * bound to the page.
 */
package app.ui.handlers;

import android.app.Activity;
import android.text.TextUtils;

import app.main.ui.screens.settings.backup.sort.SnapshotTimeComparator;
import h.a.i.h.b.a.sort.model.Snapshot;
import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;
import app.util.CasaLog;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.format.FormatStyle;

public final class BackupListCallback implements ResultCallback {

    public final NetworkHistoryPage loader;
    public BackupListCallback(NetworkHistoryPage page) {
        this.loader = page;
    }

    @Override
    public final void onResult(ResultCode status, Object payload) {
  
        NetworkHistoryPage loader = this.loader;
        Objects.requireNonNull(loader);

        Activity host;
        Runnable task;
        if (status == ResultCode.ResultOk) {

            // Both keys are filled up front so the lists fetched below are never null.
            EnumMap<Snapshot.Kind, List<Snapshot>> grouped = new EnumMap<>(Snapshot.Kind.class);
            grouped.put(Snapshot.Kind.BACKUP, new ArrayList<>());
            grouped.put(Snapshot.Kind.SNAPSHOT, new ArrayList<>());

            JSONArray entries = (JSONArray) payload;

            Locale locale;
            Domain domain;
            // Uses the domain's language when an instance, a domain and a non-empty language are
            // all present; otherwise the device default locale.
            if (Casa.instance == null || (domain = Casa.instance.domain) == null || TextUtils.isEmpty(domain.language)) {
                locale = Locale.getDefault();
            } else {
                locale = new Locale(domain.language);
            }

            NetworkHistoryClickListener clickListener = new NetworkHistoryClickListener(loader);
            List<Snapshot> backups = grouped.get(Snapshot.Kind.BACKUP);
            List<Snapshot> snapshots = grouped.get(Snapshot.Kind.SNAPSHOT);
            int count = entries.length();
      

            int index = 0;
            // Runs count times; with an empty array no entry is read.
            while (index <= count - 1) {           
                JSONObject entry = entries.optJSONObject(index);

                // An element that is not an object is skipped.
                if (entry != null) {
                    int id = entry.optInt("id", -1);
                    int typeCode = entry.optInt("type", -1);
                    Snapshot.Kind kind = null;
                    // A type outside the Kind table leaves kind null; for example, a missing type
                    // gives -1. Such entries are built but never added to a list.
                    if (typeCode >= 0 && typeCode < Snapshot.Kind.VALUES.length) {
                        kind = Snapshot.Kind.VALUES[typeCode];
                    }

                    String timestamp = entry.optString("time", "");
                    long parsedTime;

                    // An empty, missing or unparseable time gives parsedTime 0.
                    if (TextUtils.isEmpty(timestamp)) {
                        parsedTime = 0L;
                    } else {
                        // Server time stamps are UTC in yyyyMMddHHmmss form
                        try {
                            LocalDateTime parsedDate = LocalDateTime.parse(timestamp, DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                            parsedTime = parsedDate.atZone(ZoneId.of("UTC")).toInstant().toEpochMilli();
                        } catch (DateTimeParseException e) {
                            CasaLog.error("history time '" + timestamp + "' could not be parsed: " + e.getMessage(), e);
                            parsedTime = 0L;
                        }
                    }

                    // SHORT style for both date and time, in the device's current time zone.
                    DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(locale);
                    // With parsedTime 0 this shows the epoch start in the device zone rather than
                    // a blank.
                    String formattedTime = formatter.format(Instant.ofEpochMilli(parsedTime).atZone(ZoneId.systemDefault()));

                    String deviceName = entry.optString("deviceName", "");
                    String description = entry.optString("description", "");
                    Snapshot snapshot = new Snapshot(id, kind, formattedTime, deviceName, description, parsedTime, clickListener);

                    // Ordinal 0 goes to the list under SNAPSHOT and ordinal 1 to the list under
                    // BACKUP; entries with other ordinals are dropped.
                    if (kind != null) {
                        int ordinal = kind.ordinal();
                        if (ordinal != 0) {
                            if (ordinal == 1) {
                                backups.add(snapshot);
                            }
                        } else {
                            snapshots.add(snapshot);
                        }
                    }
                }

                index++;
            }

            // Both lists are sorted with the same comparator before being handed over.
            SnapshotTimeComparator comparator = SnapshotTimeComparator.INSTANCE;
            Collections.sort(backups, comparator);
            Collections.sort(snapshots, comparator);

     
            host = Casa.instance;
            task = new BackupListRunnable(loader, grouped.get(Snapshot.Kind.BACKUP), grouped.get(Snapshot.Kind.SNAPSHOT));
        } else {
            // Any non-OK status gives the page two empty lists.
            List<Snapshot> emptyBackups = Collections.emptyList();
            List<Snapshot> emptySnapshots = Collections.emptyList();
            host = Casa.instance;
            task = new BackupListRunnable(loader, emptyBackups, emptySnapshots);
        }

        // runOnUiThread runs the task on the main thread, where the page can be updated.
        host.runOnUiThread(task);
    }

}
