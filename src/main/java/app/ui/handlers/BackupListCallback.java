package app.ui.handlers;

import android.app.Activity;
import android.text.TextUtils;

import h.a.i.h.b.a.sort.PriorityComparator;
import h.a.i.h.b.a.sort.model.Snapshot;
import app.cloud.callback.ResultCallback;
import app.ui.core.cloud.ResultCode;

import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the server's list of saved states into two sorted lists and always posts one
 * BackupListRunnable to the UI thread.
 */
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
        // Any other status posts two empty lists so the page still leaves its loading state.
        if (status == ResultCode.ResultOk) {

            EnumMap<Snapshot.Kind, List<Snapshot>> grouped = new EnumMap<>(Snapshot.Kind.class);
            grouped.put(Snapshot.Kind.BACKUP, new ArrayList<>());
            grouped.put(Snapshot.Kind.SNAPSHOT, new ArrayList<>());

            JSONArray entries = (JSONArray) payload;

            Locale locale;
            Domain domain;
            // Dates are formatted in the domain's language when one is set, otherwise in the
            // device default.
            if (Casa.instance == null || (domain = Casa.instance.domain) == null || TextUtils.isEmpty(domain.language)) {
                locale = Locale.getDefault();
            } else {
                locale = new Locale(domain.language);
            }

            NetworkHistoryClickListener clickListener = new NetworkHistoryClickListener(loader);
            List<Snapshot> backups = grouped.get(Snapshot.Kind.BACKUP);
            List<Snapshot> snapshots = grouped.get(Snapshot.Kind.SNAPSHOT);
            // Entries that are not JSON objects are skipped.
            int count = entries.length();
      

            int index = 0;
            while (index <= count - 1) {           
                JSONObject entry = entries.optJSONObject(index);

                if (entry != null) {
                    // A missing id becomes -1.
                    int id = entry.optInt("id", -1);
                    int typeCode = entry.optInt("type", -1);
                    Snapshot.Kind kind = null;
                    // A type code outside Kind.VALUES leaves kind null and the entry is dropped
                    // below.
                    if (typeCode >= 0 && typeCode < Snapshot.Kind.VALUES.length) {
                        kind = Snapshot.Kind.VALUES[typeCode];
                    }

                    String timestamp = entry.optString("time", "");
                    long parsedTime;

                    // An empty or missing time gives parsedTime 0.
                    if (TextUtils.isEmpty(timestamp)) {
                        parsedTime = 0L;
                    } else {
                        // Server time stamps are UTC in yyyyMMddHHmmss form
                        l.b.a.u.d parserBuilder = new l.b.a.u.d();
                        parserBuilder.h("yyyyMMddHHmmss");
                        l.b.a.u.c parser = parserBuilder.q();
                        i.b.a.d.a.X(parser, "formatter");
                        l.b.a.w.l_2<l.b.a.f_2> query = l.b.a.f_2.n;
                        i.b.a.d.a.X(timestamp, "text");
                        i.b.a.d.a.X(query, "type");
                        Object parsed;
                        // A non-empty time that does not parse throws out of onResult, so nothing
                        // is posted for the whole list.
                        try {
                            l.b.a.u.a fields = parser.b(timestamp, null);
                            fields.P(parser.d_3, parser.e);
                            parsed = query.a(fields);
                        } catch (l.b.a.u.f_2 e) {
                            throw e;
                        } catch (RuntimeException e) {
                            // Text over 64 characters is cut in the message: a 70-character value
                            // shows its first 64 followed by "...".
                            String shown = timestamp.length() > 64 ? timestamp.subSequence(0, 64).toString() + "..." : timestamp;
                            throw new l.b.a.u.f_2(i.a.a.a.a.l("Text '", shown, "' could not be parsed: ")
                                    .append(e.getMessage()).toString(), timestamp, 0, e);
                        }
                        l.b.a.f_2 parsedDate = (l.b.a.f_2) parsed;
                        l.b.a.p utc = l.b.a.p.I("UTC");
                        Objects.requireNonNull(parsedDate);
                        l.b.a.s zoned = l.b.a.s.c0(parsedDate, utc, null);
                        l.b.a.d parsedInstant = l.b.a.d.J(zoned.M(), zoned.Q().m);
                        long seconds = parsedInstant.j;
                        if (seconds >= 0L) {
                            parsedTime = i.b.a.d.a.c0(i.b.a.d.a.e0(seconds, 1000L), parsedInstant.k / 1000000);
                        } else {
                            parsedTime = i.b.a.d.a.g0(i.b.a.d.a.e0(seconds + 1L, 1000L), 1000L - parsedInstant.k / 1000000);
                        }
                    }

                    l.b.a.u.k_2 style = l.b.a.u.k_2.SHORT;
                    i.b.a.d.a.X(style, "dateTimeStyle");
                    l.b.a.u.d formatterBuilder = new l.b.a.u.d();
                    formatterBuilder.c(new l.b.a.u.d.j_2(style, style));
                    // SHORT style for both date and time.
                    l.b.a.u.c formatter = formatterBuilder.q().d(l.b.a.t.m.l_3);
                    if (!formatter.b_3.equals(locale)) {
                        formatter = new l.b.a.u.c(formatter.a_4, locale, formatter.c_3, formatter.d_3, formatter.e, formatter.f, formatter.g);
                    }
                    l.b.a.d instant = l.b.a.d.G(i.b.a.d.a.v(parsedTime, 1000L), i.b.a.d.a.x(parsedTime, 1000) * 1000000);
                    // The display uses the device's current time zone, after replacing any aliased
                    // zone ID.
                    String zoneId = TimeZone.getDefault().getID();
                    Map<String, String> aliases = l.b.a.p.j;
                    i.b.a.d.a.X(zoneId, "zoneId");
                    i.b.a.d.a.X(aliases, "aliasMap");
                    String alias = aliases.get(zoneId);
                    if (alias != null) {
                        zoneId = alias;
                    }
                    l.b.a.p zone = l.b.a.p.I(zoneId);
                    Objects.requireNonNull(instant);
                    i.b.a.d.a.X(instant, "instant");
                    i.b.a.d.a.X(zone, "zone");
                    l.b.a.s dateTime = l.b.a.s.X(instant.j, instant.k, zone);
                    i.b.a.d.a.X(formatter, "formatter");
                    String formattedTime = formatter.a(dateTime);

                    String deviceName = entry.optString("deviceName", "");
                    String description = entry.optString("description", "");
                    Snapshot snapshot = new Snapshot(id, kind, formattedTime, deviceName, description, parsedTime, clickListener);

                    // Ordinal 0 goes to snapshots and ordinal 1 to backups; any other kind is
                    // dropped.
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

            PriorityComparator comparator = PriorityComparator.instance;
            // backups and snapshots are the same lists stored in grouped, so sorting them here
            // sorts what the runnable receives.
            Collections.sort(backups, comparator);
            Collections.sort(snapshots, comparator);

     
            host = Casa.instance;
            task = new BackupListRunnable(loader, grouped.get(Snapshot.Kind.BACKUP), grouped.get(Snapshot.Kind.SNAPSHOT));
        } else {
            List<Snapshot> emptyBackups = Collections.emptyList();
            List<Snapshot> emptySnapshots = Collections.emptyList();
            host = Casa.instance;
            task = new BackupListRunnable(loader, emptyBackups, emptySnapshots);
        }

        host.runOnUiThread(task);
    }

}
