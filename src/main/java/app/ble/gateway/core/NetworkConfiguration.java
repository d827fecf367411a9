/*
 * Serializes a network's units, scenes, schedules, circadian profiles and general settings into
 * byte payloads and syncs them to a Bluetooth gateway one entry at a time. Each payload lives in
 * an Entry keyed by a 16-bit id, with the config type in the high byte and the object id in the
 * low byte. Each Entry tracks a local generation, revision and deleted flag alongside the
 * gateway's. rebuild() marks entries deleted, or drops them when the network generation changed,
 * then re-serializes every object through prepareEntry, which revives an entry and hands it back
 * only when its bytes must be regenerated. parseNotification() records the gateway's versions and
 * re-enables syncing; synchronize() sends at most one entry whose packed local version is newer,
 * and sends nothing while the gateway holds something newer.
 */
package app.ble.gateway.core;

import android.util.SparseArray;

import veldenia.ambi.model.ControlPoint;

import app.core.GatewayState;

import app.model.AnimationScene;
import app.model.Beacon;
import app.model.BeaconTxPower;
import app.model.BitState;
import app.model.Button;
import app.model.CircadianProfile;
import app.model.ColorTemperatureControl;
import app.model.ConditionalScene;
import app.model.ConditionalSceneItem;
import app.model.ConflictState;
import app.model.ControlActionType;
import app.model.ControlBase;
import app.model.ControlMode;
import app.model.ControlSettings;
import app.model.DateType;
import app.model.DaySchedule;
import app.model.DaylightMode;
import app.model.FirmwareGrade;
import app.model.FixtureControl;
import app.model.FixtureControl2;
import app.model.FixtureType;
import app.model.IndexedControl;
import app.model.Network;
import app.model.NetworkSettings;
import app.model.Parameter;
import app.model.ParameterDirection;
import app.model.PointGraph;
import app.model.RegularScene;
import app.model.Scene2;
import app.model.Scene;
import app.model.SceneCondition;
import app.model.SceneMember;
import app.model.ScheduleTime;
import app.model.SensorState;
import app.model.SmartSwitchBehavior;
import app.model.SwitchConfig;
import app.model.TimeWeekday;
import app.model.Unit;
import app.model.UnitStartupMode;

import app.util.ByteReader;
import app.util.ByteWriter;
import app.util.CasaLog;
import app.util.Utils;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConfiguration {
	// Entry type, stored in the high byte of the entry id.
	private static final int ConfigTypeUnit		= 0;
	private static final int ConfigTypeScene	= 1;
	private static final int ConfigTypeSchedule	= 2;
	private static final int ConfigTypePUnit	= 3;
	private static final int ConfigTypeAnimation= 4;
	private static final int ConfigTypeGeneral	= 5;
	private static final int ConfigTypeDaylight	= 6;
	private static final int ConfigTypeConditional=7;
	/**
	 * Circadian entries are only built when network.version is at least 5.
	 */
	private static final int ConfigTypeV21Circadian	= 8;

	/**
	 * The daylight mode byte packs the mode ordinal in the low bits, the graph type from bit 3,
	 * full dim range in bit 6 and this linked-sensor flag in bit 7.
	 */
	private static final int DaylightConfigFlagUseLinked	= 1 << 7;

	/**
	 * buildAnimation sets at most one of these two flags; loop wins when both repeat and stayOn
	 * are true.
	 */
	private static final int AnimationConfigFlagLoop		= 1 << 0;
	private static final int AnimationConfigFlagStayOn	= 1 << 1;

	/**
	 * One configuration record as the app sees it, together with the gateway's last reported
	 * version of it.
	 */
	public static class Entry
	{
		/**
		 * Type in the high byte, object id in the low byte; for example, scene 7 becomes (1 << 8)
		 * | 7 = 263.
		 */
		public int id;

		// Local generation & revision.
		public int gen;
		/**
		 * Versions are compared as (gen << 16) | (rev << 1) | deleted, so the generation outranks
		 * the revision, and the revision outranks the deleted bit.
		 */
		public int rev;
		/**
		 * New entries start deleted; prepareEntry clears the flag and rebuild sets it again, so
		 * only objects rebuilt on each pass stay live.
		 */
		public boolean deleted;

		// Gateway generation & revision.
		public int gatewayGen;
		public int gatewayRev;
		public boolean gatewayDeleted;

		/**
		 * Serialized payload, sent after the revision word. rebuild sets it to null for entries
		 * still deleted, and prepareEntry treats null as needing a rebuild.
		 */
		public byte[] usage;
		
		/**
		 * synchronize skips an entry for 5 seconds after its last send attempt.
		 */
		public long lastSyncTime;

		public List<NetworkConfiguration.Fragment> fragments; // Not null during build.

		/**
		 * Returns the new fragment's stream for the caller to fill; fragments are laid out in the
		 * order this is called.
		 */
		public ByteWriter addFragment(int parserTag) {
			if (this.fragments == null) {
				this.fragments = new ArrayList<>();
			}

			NetworkConfiguration.Fragment f = new NetworkConfiguration.Fragment(parserTag);
			this.fragments.add(f);
			return f.stream;
		}

		/**
		 * Requires at least one addFragment call first, since fragments is null otherwise. Size is
		 * 1 tag byte plus a 3-byte header and body per fragment; for example, bodies of 4 and 10
		 * bytes give 1 + 7 + 13 = 21. fragments is set to null afterwards, so the payload is built
		 * only once per set of fragments.
		 */
		public void buildFromFragments(int tag) {
			int len = 1;

			for(NetworkConfiguration.Fragment f : this.fragments) {
				len += 3 + f.stream.getCount();
			}

			ByteWriter s = new ByteWriter(len);

			try {
				s.writeByte(tag);

				for(NetworkConfiguration.Fragment f : this.fragments) {
					f.writeTo(s);
				}
			} catch(IOException e) {
				CasaLog.error(this + " buildFromFragments: " + e, e);
			}

			this.usage = s.toByteArray2();
			this.fragments = null;
		}
		
		@Override public String toString()
		{
			StringBuilder b = new StringBuilder("Entry(");
			b.append("type=");
			// An id whose high byte falls outside the ConfigType range is printed as
			// ConfigTypeUnit.
			int t = this.id >> 8;
			ConfigType[] types = ConfigType.values();
			ConfigType type = t >= 0 && t < types.length ? types[t] : ConfigType.ConfigTypeUnit;
			b.append(type);
			b.append(' ');
			b.append("id=").append(this.id & 0xFF).append(", ");
			b.append("gen/gatewayGen=").append(this.gen).append('/').append(this.gatewayGen).append(' ');
			b.append("rev/gatewayRev=").append(this.rev).append('/').append(this.gatewayRev).append(' ');
			b.append("deleted/gatewayDeleted=").append(this.deleted).append('/').append(this.gatewayDeleted).append(", ");
			b.append("data=").append(Utils.toHex(this.usage));
			return b.toString();
		}
	}
	
	public final Network network;

	/**
	 * Keyed by the full entry id, so each type/object pair has at most one entry.
	 */
	public final SparseArray<Entry> entries;
	/**
	 * Snapshot list returned by getEntries; set to null whenever an entry is added or the map is
	 * cleared, so the next call re-reads the map.
	 */
	public Collection<Entry> entryCache;
	/**
	 * Network generation at the last rebuild; 0 before the first rebuild. A later change of
	 * generation makes rebuild discard all entries.
	 */
	public int lastGen;
	/**
	 * Fraction of maxConfigSize the padded entries would occupy, computed at the end of rebuild.
	 */
	public float usage;
	public boolean hasGateway;
	/**
	 * Read and reset by synchronize, which then runs rebuild.
	 */
	public boolean needsRebuild;
	/**
	 * Raw notifications queued for synchronize, which parses and clears them while holding this
	 * list's lock.
	 */
	public final List<ByteReader> pendingNotifies;

	/**
	 * Gates synchronize: cleared when an entry is sent or a connection opens, set again when a
	 * notification list ends with id 0.
	 */
	public boolean readyToSync;
	/**
	 * Highest generation seen in any notification since the connection opened.
	 */
	public int maxGen;
	public ConflictState conflictState = ConflictState.ConflictStateUnknown;
	
	public NetworkConfiguration(Network network)
	{
		this.network = network;
		this.lastGen = 0;
		this.entries = new SparseArray<>(32);
		this.pendingNotifies = new ArrayList<>();
	}

	/**
	 * A tagged, length-prefixed block that an Entry concatenates behind a leading tag byte.
	 */
	public static class Fragment {
		public final ByteWriter stream;
		public final int parserTag;

		public Fragment(int parserTag) {
			this.parserTag = parserTag;
			this.stream = new ByteWriter(16);
		}

		/**
		 * Writes the tag byte, a 16-bit length taken from the written count rather than the buffer
		 * capacity, then exactly that many body bytes.
		 */
		public void writeTo(ByteWriter s) {
			try {
				s.writeByte(this.parserTag);
				s.writeShort(this.stream.getCount());
				byte[] buffer = this.stream.getBuffer();
				if (buffer != null) {
					s.write(buffer, 0, this.stream.getCount());
				}
			} catch(IOException e) {
				CasaLog.error(this + " writeTo: " + e, e);
			}
		}
	}

	/**
	 * Hidden units and nested units (depth > 0) get no entry. Otherwise the result of prepareEntry
	 * may still be null when the stored bytes are current.
	 */
	public Entry getUnitEntry(final Unit unit) {
		if (unit.hidden) return null;
		if (unit.depth > 0) return null;

		int id = unit.id | (ConfigTypeUnit << 8);
		return this.prepareEntry(id, unit.revision);
	}

	/**
	 * Writes version 5, fixture revision, model type, mode and the first control's model, then a
	 * 16-bit flag word whose bits say which optional blocks follow. Blocks appear in flag-bit
	 * order, so a reader walks the flags to parse them.
	 */
	public void buildUnit(Unit unit) {
		final NetworkConfiguration.Entry e = this.getUnitEntry(unit);
		if (e == null) return;

		try {
			final SensorState st = unit.fixture;
			final int modelType = st.type;

			final ByteWriter s = new ByteWriter(64);
			s.writeByte(5);
			s.writeShort(unit.fixture.revision);
			s.writeByte(modelType);
			s.writeByte(unit.mode);
			// Requires at least one fixture control; index 0 is written unconditionally here, and
			// the loop below skips it.
			unit.fixtureControls.get(0).resolveModel().writeTo(s);

			// Placeholder for the flag word; it is patched by putShort at the end, once all
			// optional blocks are known.
			final int switchFlagsOffset = s.getCount();
			s.writeShort(0);
			int flags = 0;

			// Locked child fixture controls set bits 0-2.
			int index = 0;

			// Only indices 1 to 3 are looked at, each locked one setting bit index - 1; for
			// example, a locked control at index 2 sets 0x02 and appends its model.
			for(FixtureControl c : unit.fixtureControls)
			{
				if (index == 0) { ++index; continue; }
				if (index >= 4) break;

				if (c.locked)
				{
					flags |= 1 << (index - 1);
					c.resolveModel().writeTo(s);
				}
				++index;
			}

			// Networks before version 3 inline the first control action (0x08) and always a
			// smart-switch rule block (0x10), using a default behavior when none is set.
			if (this.network.version < 3) {
				if (st.hasFirstControl) {
					flags |= 0x08;
					NetworkConfiguration.writeControlAction(unit.getAction(0), s);
				}

				SmartSwitchBehavior b = unit.smartSwitch;
				if (b == null) b = new SmartSwitchBehavior(unit, ControlActionType.ControlActionTypeNone);

				flags |= 0x10;
				b.buildRules().export(s);
			}
			
			// 0x20 carries only the enabled state with no bytes; major, minor and measured power
			// are written only when non-zero, each with its own bit.
			Beacon beacon = unit.beacon;
			if (beacon != null) {
				if (beacon.enabled) {
					flags |= 0x20;
				}
				if (beacon.major > 0) {
					flags |= 0x40;
					s.writeShort(beacon.major);
				}
				if (beacon.minor > 0) {
					flags |= 0x80;
					s.writeShort(beacon.minor);
				}
				if (beacon.measuredPower != 0) {
					flags |= 0x100;
					s.writeByte(beacon.measuredPower);
				}
			}
			
			// The count byte is written lazily before the first writable parameter and patched at
			// its offset. For example, two write-direction parameters give count 2 and bit 0x200;
			// with none, nothing is written.
			if (!st.getParameters().isEmpty()) {
				int offset = s.getCount();
				int count = 0;
				for(Parameter p : st.getParameters())
				{
					if (p.direction != ParameterDirection.ParameterDirectionWrite) continue;
					String value = unit.getParameterValue(p);
					if (count++ == 0) s.writeByte(0);
					s.writeByte(p.tag);
					BitState bits = p.encode(value);
					s.writeByte(bits.size);
					bits.writeTo(s);
				}
				if (count > 0) {
					s.putByte(count, offset);
					flags |= 0x200;
				}
			}

			{
				// Mix values are scaled from 0..1 to 0..255 with rounding; for example, 0.5 gives
				// 128. Bit 0x400 is always set.
				s.writeByte(Math.round(unit.mixA * 255));
				s.writeByte(Math.round(unit.mixB * 255));
				s.writeByte(Math.round(unit.mixC * 255));
				flags |= 0x400;
			}
			
			if (beacon != null && beacon.txPower != BeaconTxPower.BeaconTxPowerUndefined) {
				flags |= 0x800;
				s.writeByte(beacon.txPower.ordinal());
			}
			
			// Version 3 and later networks set 0x8000 and append a 16-bit secondary flag word
			// followed by its own body. Legacy bits 0x1000 to 0x4000 are then not used.
			if (this.network.version >= 3) {
				flags |= 0x8000;
				ByteWriter v3 = new ByteWriter(32);

				int flagsV3 = 0;
				
				{
					ControlMode controlMode = unit.controlMode;
					if (controlMode != null) {
						// Control mode ordinal occupies bits 4 to 6 of the secondary flags.
						flagsV3 |= (controlMode.ordinal() & 7) << 4;
					}
				}
				
				ControlBase unitControl = unit.smartSwitch;
				ControlBase zoneControl = unit.zoneControl;
				
				if (st.hasControl && unitControl != null) {
					flagsV3 |= 0x01;
					v3.write(unitControl.toBytes());
				}
				
				if (st.hasFirstControl) {
					flagsV3 |= 0x02;
					// At most four actions are written, preceded by their count.
					int count = Math.min(4, st.controlCount);
					v3.writeByte(count);
					for(int i=0; i<count; ++i) {
						v3.write(unit.getAction(i).toBytes());
					}
				}
				
				if (st.hasExtraControl && zoneControl != null) {
					flagsV3 |= 0x04;
					v3.write(zoneControl.toBytes());
				}
				
				if (unit.startupMode == UnitStartupMode.UnitStartupModeLast) {
					flagsV3 |= 0x08;
				}
				
				if (st.controlInfo != null) {
					flagsV3 |= 0x80;
					v3.write(unit.state.toBytes());
				}
				
				Unit rootUnit = unit.root;
				if (rootUnit != null) {
					flagsV3 |= 0x100;
					NetworkConfiguration.writeUnitState(rootUnit, v3);
				}
				
				int presetLevel = unit.preset;
				if (presetLevel > 0) {
					flagsV3 |= 0x200;
					v3.writeShort(presetLevel);
				}
				
				// Dimmer level is a percent, encoded only below 100, truncated; for example, 50
				// gives (int) 127.5 = 127.
				float dl = unit.dimmerLevel;
				if (dl < 100.0F) {
					flagsV3 |= 0x400;
					v3.writeByte((int)(dl * 2.55));
				}
				
				if (unit.fixture.hasSecondControlSet) {
					flagsV3 |= 0x800;
					v3.write(unit.extraControl.toBytes());
				}
				
				// Bit 0x1000 marks the unit as on. The flags go out before the body because the
				// body was buffered separately in v3.
				s.writeShort(unit.on ? flagsV3 | 0x1000 : flagsV3);
				byte[] blob = v3.getBuffer();
				if (blob != null) {
					s.write(blob, 0, v3.getCount());
				}
			}
			else {
				// Legacy layout appends actions 1 to 3 according to the control count, then a zero
				// 16-bit word where v3 puts its secondary flags.
				int controlCount = st.controlCount;
				if (controlCount >= 2) {
					flags |= 0x1000;
					NetworkConfiguration.writeControlAction(unit.getAction(1), s);
					if (controlCount >= 3) {
						flags |= 0x2000;
						NetworkConfiguration.writeControlAction(unit.getAction(2), s);
					}
					if (controlCount >= 4) {
						flags |= 0x4000;
						NetworkConfiguration.writeControlAction(unit.getAction(3), s);
					}
				}
				s.writeShort(0);
			}

			// Patches the placeholder written before the optional blocks.
			s.putShort(flags, switchFlagsOffset);
			e.usage = s.toByteArray2();
		} catch(Exception ex) {
			CasaLog.error(this + "buildUnit " + ex, ex);
		}
	}

	/**
	 * Three bytes: unit id, then bit offset and bit length of its control info, or two zeros when
	 * it has none.
	 */
	public static void writeUnitState(Unit unit, DataOutput s) throws IOException {
		s.writeByte(unit.id);
		FixtureControl2 info = unit.fixture.controlInfo;
		if (info != null) {
			s.writeByte(info.bitOffset);
			s.writeByte(info.bitLength);
		}
		else {
			s.writeByte(0);
			s.writeByte(0);
		}
	}

	/**
	 * Null writes a zero type and zero count. Otherwise: the action type, then either 1 plus the
	 * unit id, 1 plus the fixture count, or the scene count plus one id per scene.
	 */
	public static void writeControlAction(IndexedControl c, DataOutput s) throws IOException {
		if (c == null) { s.writeByte(0); s.writeByte(0); }
		else {
			s.writeByte(c.getActionType().ordinal());

			if (c.unit != null) {
				s.writeByte(1);
				s.writeByte(c.unit.id);
			}
			else if (c.fixture != null) {
				s.writeByte(1);
				s.writeByte(c.fixture.count);
			}
			else {
				s.writeByte(c.sceneRefs.size());
				for(Scene2 sc : c.sceneRefs) {
					s.writeByte(sc.sceneId);
				}
			}
		}
	}
	
	/**
	 * New entries start deleted on both sides with rev 0 and the current network generation, so
	 * they neither sync nor conflict until prepared or reported. Adding one invalidates
	 * entryCache.
	 */
	public final Entry getOrCreateEntry(int id) {
		NetworkConfiguration.Entry e = this.entries.get(id);
		if (e == null)
		{
			e = new NetworkConfiguration.Entry();
			e.gen = this.network.generation;
			e.id = id;
			e.gatewayDeleted = true;
			e.deleted = true;
			this.entries.put(id, e);
			this.entryCache = null;
		}
		return e;
	}

	/**
	 * Always marks the entry live, but returns it only when its generation is older, the revision
	 * is newer or no payload exists. For example, equal gen, rev 3, revision 3 and a payload gives
	 * null, and the caller keeps the old bytes. rev is never lowered here.
	 */
	public Entry prepareEntry(int id, int revision)
	{
		NetworkConfiguration.Entry e = this.getOrCreateEntry(id);
		e.deleted = false;
		if (e.gen < this.network.generation || e.rev < revision || e.usage == null)
		{
			e.rev = revision;
			e.gen = this.network.generation;
			return e;
		}

		return null;
	}

	/**
	 * Groups members that share an address. Each group is a count byte (patched), the address
	 * size, the unit ids and then the address bytes once.
	 */
	public void buildScene(RegularScene scene) {
		final NetworkConfiguration.Entry e = this.prepareEntry(scene.sceneId | (ConfigTypeScene << 8), scene.revision);
		if (e != null)
		{
			try {
				ByteWriter s = new ByteWriter(64);
				
				final int version = 3;
				s.writeByte(version);
				
				List<SceneMember> members = scene.getActions();
				
				List<SceneMember> mm = new ArrayList<>();
				
				for (SceneMember m : members) {
					if (m.unit.depth != 0) continue;
					// mm holds the later members already folded into an earlier group. For
					// example, with A and C on address X and B on Y, the groups are [A, C] and
					// [B], and C is skipped when reached.
					if (mm.contains(m)) continue;
					if (m.address == null) continue;
					
					int off = s.getCount();
					s.writeByte(0);
					s.writeByte(m.address.size);
					s.writeByte(m.unit.id);
					int count = 1;
					int idx = members.indexOf(m);
					for (SceneMember mp : members.subList(idx + 1, members.size())) {
						if (mp.unit.depth > 0) continue;
						if (mm.contains(mp)) continue;
						if (mp.address == null) continue;
						if (!Objects.equals(mp.address, m.address)) continue;
						s.writeByte(mp.unit.id);
						mm.add(mp);
						++count;
					}
					m.address.writeTo(s);
					s.putByte(count, off);
				}
					
				s.writeByte(scene.flags);
				e.usage = s.toByteArray2();
			} catch(Exception ex) {
				CasaLog.error(this + "buildScene " + ex, ex);
			}
		}
		
		// Daylight data is a separate entry with its own version check, so it is built even when
		// the scene entry itself was current.
		buildDaylight(scene);
	}

	/**
	 * Layout: version 2, unit ids, flag byte, item count, then per item a scene id (0 when
	 * absent), a level scaled to 0..255 and a 16-bit delay.
	 */
	private void buildAnimation(AnimationScene scene) {
		final NetworkConfiguration.Entry e = this.prepareEntry(scene.sceneId | (ConfigTypeAnimation << 8), scene.revision);
		if (e == null) return;
		
		try {
			int baseFlags = 0;
			ByteWriter s = new ByteWriter(64);
			final int version = 2;
			s.writeByte(version);
			writeUnitIds(scene, s);

			if (scene.repeat) {
				baseFlags = AnimationConfigFlagLoop;
			}
			else if (scene.stayOn) {
				baseFlags = AnimationConfigFlagStayOn;
			}
			
			s.writeByte(baseFlags);
			List<ConditionalSceneItem> items = scene.getConditions();
			s.writeByte(items.size());
			for (ConditionalSceneItem item : items) {
				s.writeByte(item.scene != null ? item.scene.sceneId : 0);
				s.writeByte(Math.round(item.level * 255.0F));
				s.writeShort(item.delay);
			}
			e.usage = s.toByteArray2();
		} catch(Exception ex) {
			CasaLog.error(this + "buildAnimation " + ex, ex);
		}
	}

	/**
	 * Layout: version 1, unit ids, a zero byte, condition count, then per condition a 32-bit
	 * encoded cache, a 16-bit weight and its scene/level items.
	 */
	private void buildConditional(ConditionalScene scene) {
		final NetworkConfiguration.Entry e = this.prepareEntry(scene.sceneId | (ConfigTypeConditional << 8), scene.revision);
		if (e == null) return;
		
		try {
			final int version = 1;
			ByteWriter s = new ByteWriter(64);
			s.writeByte(version);
			writeUnitIds(scene, s);
			s.writeByte(0);
			List<SceneCondition> conditions = scene.getConditionsList();
			s.writeByte(conditions.size());
			for (SceneCondition c : conditions) {
				s.writeInt(c.cache.encode());
				s.writeShort(c.weight);
				List<ConditionalSceneItem> items = c.getConditions();
				s.writeByte(items.size());
				for (ConditionalSceneItem item : items) {
					s.writeByte(item.scene != null ? item.scene.sceneId : 0);
					s.writeByte(Math.round(item.level * 255.0F));
				}
			}
			e.usage = s.toByteArray2();
		} catch(Exception ex) {
			CasaLog.error(this + "buildConditional " + ex, ex);
		}
	}

	/**
	 * A count byte, then one byte per unit id.
	 */
	public static void writeUnitIds(Scene2 scene, DataOutput s) throws IOException {
		List<Unit> units = scene.getFixtures();
		s.writeByte(units.size());
		for (Unit u : units) {
			s.writeByte(u.id);
		}
	}

	/**
	 * Casts to RegularScene; buildScene, its caller here, always passes one.
	 */
	public void buildDaylight(Scene2 scene) {
		RegularScene cfg = (RegularScene) scene;
		if (cfg.daylightMode == DaylightMode.DaylightModeNone) {
			return;
		}

		final NetworkConfiguration.Entry e = this.prepareEntry(scene.sceneId | (ConfigTypeDaylight << 8), scene.revision);
		if (e != null) try {
			ByteWriter s = new ByteWriter(64);
			
			if (cfg.daylightMode != null) {
				
				// Low bits hold the mode ordinal, graph type is shifted to bit 3, full dim range
				// sets bit 6 and linked sensors bit 7.
				int m = cfg.daylightMode.ordinal();
				if (cfg.useLinkedSensors) { m |= DaylightConfigFlagUseLinked; }
				if (cfg.useFullDimRange) { m |= 1 << 6; }
				if (cfg.graph != null) {
					m |= cfg.graph.type.ordinal() << 3;
				}
				
				s.writeByte(2);
				s.writeByte(m);
			}
			// Basic mode writes on and off lux plus fade time. Other modes write on lux, change
			// rate times 10 floored (1.25 gives 12), tolerance percent to 0..255 (50 gives 128)
			// and a flag whose bit 7 marks a non-empty graph.
			if (cfg.daylightMode == DaylightMode.DaylightModeBasic) {
				s.writeShort(cfg.lux);
				s.writeShort(cfg.offLux);
				s.writeByte(cfg.fadeTime);
				s.writeByte(0);
			}
			else {
				s.writeShort(cfg.onLux);
				s.writeByte((int)Math.floor(cfg.changeRate * 10));
				s.writeByte(Math.round(cfg.tolerance * 2.55f));
				s.writeByte(0);
				int flags = 0;
				if (cfg.graph != null && cfg.graph.size() != 0) {
					flags |= 1 << 7;
				}
				s.writeByte(flags);
			}

			s.writeByte(Math.round(cfg.minLevel * 2.55f));
			
			// The count byte is patched after the loop; sensors without control info are skipped,
			// so it can be smaller than the sensor list.
			int offZero = s.getCount();
			int countZero = 0;
			s.writeByte(0);
			
			for (Unit b : cfg.sensors) {
				FixtureControl2 info = b.fixture.controlInfo;
				if (info == null) continue;
				s.writeByte(b.id);
				s.writeByte(info.bitOffset);
				s.writeByte(info.bitLength);
				++countZero;
			}
			
			s.putByte(countZero, offZero);
			
			// Graph points are sent only for these three modes and only when a graph exists: a
			// count, then per point x as a 16-bit value and y scaled from percent.
			if (cfg.daylightMode == DaylightMode.DaylightModeOpenLoop ||
				cfg.daylightMode == DaylightMode.DaylightModePassThrough ||
				cfg.daylightMode == DaylightMode.DaylightModeClosedLoop) {
				PointGraph graph = cfg.graph;
				if (graph != null) {
					int count = graph.size();
					s.writeByte(count);
					
					// Pass-through scales the value returned by copy() by the first sensor's
					// dimming percent, when at least 1; for example, dimming 80 scales y by 0.8.
					if(cfg.daylightMode == DaylightMode.DaylightModePassThrough) {
						SensorState bs = cfg.sensors.isEmpty() ? null : cfg.sensors.get(0).fixture;

						if (bs != null && bs.dimming >= 1) {
							graph = graph.copy();
							graph.scale(bs.dimming / 100.0F);
						}
					}
					
					for (int i=0; i<count; ++i) {
						ControlPoint p = graph.get(i);
						s.writeShort(Math.round(p.x));
						s.writeByte(Math.round(p.y * 2.55f));
					}
				}
			}
			
			e.usage = s.toByteArray2();
		} catch(Exception ex) {
			CasaLog.error(this + "buildScene " + ex, ex);
		}
	}

	/**
	 * Builds general entry 1 for the beacon, when one is set, and entry 2 for control settings, on
	 * version 3 and later networks. Both use the settings revision.
	 */
	public void buildGeneralSettings() {
		NetworkSettings s = this.network.getSettings();
		Beacon b = s.beacon;

		if (b != null)
		{
			final NetworkConfiguration.Entry e = this.prepareEntry(1 | (ConfigTypeGeneral << 8), s.revision);
			if (e != null)
			{
				ByteWriter ss = new ByteWriter(32);
				try {
					ss.writeByte(2);
					ss.writeByte(b.enabled ? 1 : 0);

					byte[] uuid;
					// Only a 36-character UUID (32 hex digits plus 4 dashes) is decoded; anything
					// else becomes 16 zero bytes.
					if (b.uuid != null && b.uuid.length() == 16*2+4) {
						uuid = Utils.hexToBytes(b.uuid.replace("-", ""));
					}
					else {
						uuid = new byte[16];
					}
					ss.write(uuid);

					ss.writeShort(b.major);
					ss.writeShort(b.minor);
					ss.writeByte(b.measuredPower);
					ss.writeByte(b.txPower.ordinal());
				} catch (IOException exc) {
					CasaLog.error(this + " buildGeneralSettings " + exc, exc);
				}
				
				// Assigned even after an IOException, in which case it holds whatever was written.
				e.usage = ss.toByteArray2();
			}
		}
		
		if (this.network.version >= 3) {
			
			ControlSettings cs = s.control;
			if (cs != null) {
				final NetworkConfiguration.Entry e = this.prepareEntry(2 | (ConfigTypeGeneral << 8), s.revision);
				if (e != null) {
					ByteWriter ss = new ByteWriter(32);
					int flags = 0;
					
					if (cs.primaryEnabled) flags |= 1 << 0;
					if (cs.secondaryEnabled) flags |= 1 << 1;
					// Bit 0 primary, bit 1 secondary, bits 2 to 4 control mode ordinal, bit 5
					// extended.
					if (cs.controlMode != null) flags |= (cs.controlMode.ordinal() & 7) << 2;
					if (cs.extendedEnabled) flags |= 1 << 5;
					
					try {
						final int version = 1;
						ss.writeByte(version);
						ss.writeByte(flags);
						ss.writeShort(cs.primaryTimeout);
						ss.writeShort(cs.secondaryTimeout);
						ss.writeShort(cs.tertiaryTimeout);
						ss.writeShort(cs.quaternaryTimeout);
						
						TimeWeekday[] weekdays = TimeWeekday.values();
						// Writes one 6-byte record for each of the first seven TimeWeekday values.
						// Expects a DaySchedule for each, as ds is dereferenced without a null
						// check.
						for (int i = 0; i < 7; i++) {
							TimeWeekday w = weekdays[i];
							DaySchedule ds = null;
							
							for (DaySchedule d : cs.daySchedules) {
								if (d.weekday == w) {
									ds = d;
									break;
								}
							}
							
							ss.writeByte(ds.dayStart);
							ss.writeByte(ds.dayEnd);
							ss.writeShort(ds.dayTimeout);
							ss.writeShort(ds.nightTimeout);
						}
					} catch (IOException exc) {
						CasaLog.error(this + " buildGeneralSettings " + exc, exc);
					}
					
					e.usage = ss.toByteArray2();
					CasaLog.info(this + " buildGeneralSettings control options " + Utils.toHex(e.usage));
				}
			}
		}
	}

	/**
	 * Layout: version 2, flags, button count 4, action and type per button, three zero bytes, a
	 * second flag byte, optional seed and key, then one control record per configured button.
	 */
	public void buildPassiveUnit(Unit node) {
		if (node.hidden) {
			return;
		}
		
		Entry e = this.prepareEntry(node.id | (ConfigTypePUnit << 8), node.revision);
		if (e == null) {
			return;
		}

		try {
			SwitchConfig cfg = node.getSwitchConfig();
			
			ByteWriter s = new ByteWriter(15);

			final int version = 2;
			s.writeByte(version);

			int flags = 0;
			if (cfg != null && cfg.exclusiveScenes) {
				flags |= 1; // exclusive scenes
			}
			
			if (node.fixture.isSwitch()) {
				if (node.dolphinKey != null) {
					flags |= 2; // dolphin
				}
				// Switch orientation is shifted into bits 2 and up of the flag byte.
				flags |= node.orientation << 2;
			}
			
			// Exactly one of bits 6 and 7 is always set: bit 7 for fixture orientation 5, bit 6
			// otherwise.
			if (node.fixture.orientation == 5) {
				flags |= 0x80; // vertical inverted
			}
			else {
				flags |= 0x40; // vertical normal
			}

			s.writeByte(flags);
			s.writeByte(4);

			// All four slots are written; a missing button or action becomes zeros.
			for (int i=0; i<4; ++i) {
				Button b = cfg != null ? cfg.getButton(i, false) : null;
				byte bb = 0;
				if (b != null && b.action.action != null) {
					bb = (byte) b.action.action.ordinal();
				}
				s.writeByte(bb);
				
				int buttonID = b != null ? b.type : 0;
				s.writeByte(buttonID);
			}
			
			{
				s.writeByte(0);
				s.writeByte(0);
				s.writeByte(0);
			}
			
			{
				int flags1 = 0;
				flags1 |= cfg == null ? 0 : cfg.toggleDisabled ? 1 : 0;
				flags1 |= cfg == null ? 0 : cfg.longPressAllOff ? 1 << 1 : 0;
				s.writeByte(flags1);
			}
			
			if (node.dolphinKey != null) {
				s.write(node.dolphinSeed);
				s.write(Utils.hexToBytes(node.dolphinKey));
			}
			
			// Control records are written only for buttons with an action, in button order. sc
			// stays null when the target is not a Unit.
			for (int i=0; i<4; ++i) {
				Button b = cfg != null ? cfg.getButton(i, false) : null;
				if(b == null || b.action.action == null) {
					continue;
				}
				
				Unit targetUnit = b.targetObject instanceof Unit ? (Unit) b.targetObject : null;
				
				FixtureControl2 sc = null;
				if (targetUnit != null && targetUnit.fixture != null) {
					sc = targetUnit.fixture.findControl(b.action.getValue());
				}
				ControlBase.writeControl(sc, s, false);
			}
			
			e.usage = s.toByteArray2();
		} catch (Exception ex) {
			CasaLog.error(this + "buildSwitch " + ex, ex);
		}
	}

	/**
	 * Version 3 and later networks use format 4 with explicit times and tasks; older ones use
	 * format 2 with an exported rule.
	 */
	private void buildSchedule(Scene schedule) {
		final NetworkConfiguration.Entry e = this.prepareEntry(schedule.sceneId | (ConfigTypeSchedule << 8), schedule.revision);
		if (e == null) return;
		
		if (this.network.version >= 3) {
			ByteWriter s = new ByteWriter(20);
			try {
				final int version = 4;
				s.writeByte(version);
				s.writeByte(0);
				
				int flags = 0;
				
				if (schedule.enabled) {
					flags |= (1 << 0);
				}
				if (schedule.holiday) {
					flags |= (1 << 5);
				}
				
				ScheduleTime start = schedule.onTime;
				ScheduleTime end = schedule.offTime;

				// Bit 1 start set, bit 2 end set, bit 3 delay used instead of an end, bit 4 both
				// ends being calendar dates.
				if (start != null) flags |= (1 << 1); // Start date valid
				if (end != null) flags |= (1 << 2); // End date valid
				else if (schedule.delay > 0) flags |= (1 << 3);
				if (start != null && end != null && start.dateType == end.dateType && start.dateType == DateType.DateTypeDate) flags |= (1 << 4); // Period in dates
				
				s.writeShort(flags);

				s.writeInt(start != null ? start.encode() : 0);
				// Without an end time this slot carries the delay instead, with negative delays
				// clamped to 0.
				s.writeInt(end != null ? end.encode() : Math.max(schedule.delay, 0));
				
				s.writeShort(start != null ? start.offset : 0);
				s.writeShort(end != null ? end.offset : 0);

				List<ConditionalSceneItem> tasks = schedule.getTasks();
				s.writeByte(tasks.size());
				// All scene ids come first, then all levels, as two parallel arrays in task order.
				for (ConditionalSceneItem item : tasks) {
					s.writeByte(item.scene != null ? item.scene.sceneId : 0);
				}
				
				for (ConditionalSceneItem item : tasks) {
					// Level is truncated, so 0.5 gives 127.
					s.writeByte((int)(item.level * 255.0F));
				}
			} catch(IOException ex) {
				CasaLog.error(schedule + " buildEntry: " + ex, ex);
			}
			// Assigned even after an IOException, keeping whatever was written.
			e.usage = s.toByteArray2();
		}
		else {
			ByteWriter s = new ByteWriter(64);
			try {
				final int version = 2;
				s.writeByte(version);

				schedule.buildRule().export(s);
			} catch(IOException ex) {
				CasaLog.error(schedule + " buildLegaceEntry " + ex, ex);
			}
			e.usage = s.toByteArray2();
		}
	}

	/**
	 * Layout: version 1, graph type, point count, then per point the time times 10 and a
	 * temperature byte.
	 */
	private void buildCircadianProfile(CircadianProfile profile) {
		final NetworkConfiguration.Entry e = this.prepareEntry(profile.id | (ConfigTypeV21Circadian << 8), profile.revision);
		if (e == null) return;
		
		ByteWriter s = new ByteWriter(64);
		try {
			final int version = 1;
			s.writeByte(version);
			
			s.writeByte(profile.graph.type.ordinal());
			s.writeByte(profile.graph.size());
			
			for (ControlPoint p : profile.graph.getPoints()) {
				float timeIndex = p.x;
				float temp = p.y;
				s.writeByte(Math.round(timeIndex * 10));
				// Regular-grade firmware gets kelvin divided by 50, so 4000 gives 80; other grades
				// get the encodeTemperature value.
				if (profile.owner.firmwareGrade == FirmwareGrade.FirmwareGradeRegular)
					s.writeByte(Math.round(temp / 50));
				else
					s.writeByte(Math.round(ColorTemperatureControl.encodeTemperature(Math.round(temp))));
			}
		} catch(IOException ex) {
		}
		// Any IOException above is ignored, and the partial bytes are stored anyway.
		e.usage = s.toByteArray2();
	}
	
	/**
	 * Order matters: rebuild first so entries exist, then apply queued notifications so gateway
	 * versions are current, then pass the gates before sending.
	 */
	public final void synchronize() {
		if (this.network.domain.stopped) {
			return;
		}
		
		// An empty map also forces a rebuild, so the first call always builds the configuration.
		if (this.needsRebuild || this.entries.size() == 0) {
			this.needsRebuild = false;
			CasaLog.info(this + " rebuild needed");
			this.rebuild();
		}

		synchronized (this.pendingNotifies) {
			for(ByteReader data : this.pendingNotifies) {
				this.parseNotification(data);
			}
			this.pendingNotifies.clear();
		}

		if (!this.readyToSync) return;
		if (this.conflictState == ConflictState.ConflictStateYes) return;

		final BluetoothGateway g = this.network.gateway.bluetooth;
		if (g == null) return;
		
		final DeviceConnection c = g.connection;
		if (c == null) return;
		
		if (c.getStatus() == FirmwareGrade.FirmwareGradeExtended && (c.flags & 0x2000) != 0) {
			return;
		}
		
		// Connections with protocol version above 11 are not synced here.
		if (c.protocolVersion > 11) return;
		if (g.connector.clientUpdate == ClientUpdateState.ClientUpdateRequired) return;

		for(final NetworkConfiguration.Entry e : this.getEntries())
		{
			// General entries 3 and 4 are never sent unless the network firmware grade is
			// extended.
			boolean override = (e.id == (ConfigTypeGeneral<<8 | 3) || e.id == (ConfigTypeGeneral<<8 | 4)) && this.network.firmwareGrade != FirmwareGrade.FirmwareGradeExtended;
			
			// Sends when 5 s have passed, the entry is not deleted on both sides, and the packed
			// local version is higher. For example, gen 2 rev 5 live gives 131082, against the
			// gateway's gen 2 rev 4 at 131080, so it is sent.
			boolean needsSync = !override && (System.currentTimeMillis() - e.lastSyncTime >= 5 * 1000 &&
					(!e.deleted || !e.gatewayDeleted) &&
					(((e.gen << 16) | (e.rev << 1) | (e.deleted ? 1 : 0)) > ((e.gatewayGen << 16) | (e.gatewayRev << 1) | (e.gatewayDeleted ? 1 : 0))));

			if (!needsSync) continue;

			CasaLog.info(this + "BT SYNC: " + e);

			e.lastSyncTime = System.currentTimeMillis();
			// Further sends stay blocked until a notification list ending in id 0 sets this again.
			this.setReadyToSync(false);

			final CommitCallback callback = new CommitCallback(this, e, g);

			// Packet size is the payload length plus 27.
			int size = (e.usage != null ? e.usage.length : 0) + 27;
			CommandPacket s = new CommandPacket(g.connection, AuthType.AuthTypeManager, size, true, 6);
			try {
				// Command byte 6 on legacy connections, 11 otherwise, followed by gen, id and rev
				// << 1 with bit 0 set for deletion. A payload follows only for live entries.
				s.writeByte(g.connection.legacyProtocol ? 6 : 11);
				s.writeShort(e.gen);
				s.writeShort(e.id);

				if (e.deleted) {
					s.writeShort(e.rev << 1 | 1);
				}
				else
				{
					s.writeShort(e.rev << 1);
					if (e.usage != null) {
						s.write(e.usage);
					}
				}
			}
			catch(Exception ex)
			{
				CasaLog.error(g + "synchronize entry " + e + " throws " + ex, ex);
				// Reports failure to the callback and stops this pass without trying other
				// entries.
				callback.onResult(false);
				break;
			}

			DeviceConnection conn = g.connection;
			if (conn.connectionState != ConnectionState.ConnectionOpened) {
				callback.onResult(false);
				break;
			}

			g.gatewayState = GatewayState.GatewayStateSynchronizing;

			SyncConfigOperation op = new SyncConfigOperation(g, conn, s);
			op.timeout = 15000;
			op.callbackHandle = new IdleStateCallback(g, callback);
			op.authRequired = true;
			conn.enqueueAction(op);

			// Only one entry is queued per call.
			break;
		}
		
		// A pending network task runs only when nothing was sent this call, one task per call.
		if (this.readyToSync) {
			if (!this.network.pendingTasks.isEmpty()) {
				this.network.pendingTasks.remove(0).run();
			}
		}
	}

	/**
	 * Reads a 16-bit generation, then pairs of entry id and rev word (rev << 1 | deleted), until
	 * the data ends or id 0 appears.
	 */
	public final void parseNotification(ByteReader d) {
		CasaLog.info(this + "parseNotify " + Utils.toHex(d.remainingBytes()));
		try {
			int gen = d.readUnsignedShort();
			if (gen > this.maxGen) {
				this.maxGen = gen;
			}
			
			while (d.available() > 0) {
				int id = d.readUnsignedShort();
				// Id 0 ends the list: conflicts are recomputed and syncing is re-enabled.
				if (id == 0) {
					this.updateConflictState();
					this.setReadyToSync(true);
					break;
				}
				
				int rev = d.readUnsignedShort();
				NetworkConfiguration.Entry e = this.getOrCreateEntry(id);

				e.gatewayGen = gen;
				e.gatewayRev = rev >> 1;
				e.gatewayDeleted = (rev & 1) == 1;

				// An entry with local rev 0 adopts the gateway's rev and deleted state, so it does
				// not count as newer or older than the gateway.
				if (e.rev == 0) {
					// Not synced.
					e.rev = e.gatewayRev;
					e.deleted = e.gatewayDeleted;
				}

				CasaLog.info("parsed: " + e);
			}
		}
		catch(Exception e) {
			CasaLog.error(this + "parseNotify " + e, e);
		}
	}
	
	/**
	 * On a new connection, every entry is treated as absent on the gateway until notifications
	 * report otherwise, and syncing waits for them.
	 */
	public void onOpened() {
		synchronized (this.entries) {
			CasaLog.info(this + " opened " + this.conflictState);
			this.setReadyToSync(false);
			this.conflictState = ConflictState.ConflictStateUnknown;
			this.maxGen = 0;
			for(NetworkConfiguration.Entry e : this.getEntries()) {
				e.gatewayRev = 0;
				e.gatewayGen = 0;
				e.gatewayDeleted = true;
			}
		}
	}

	/**
	 * If the generation changed since the last rebuild, all entries are dropped. Otherwise all are
	 * marked deleted, so only objects rebuilt below stay live.
	 */
	public void rebuild() {
		if (this.lastGen > 0 && this.lastGen != this.network.generation) {
			this.entries.clear();
			this.entryCache = null;
		}
		else {
			for (NetworkConfiguration.Entry e : this.getEntries()) {
				e.deleted = true;
			}
		}
		
		CasaLog.info(this + "CONFIG: REBUILD lastGen=" + this.lastGen + " esize=" + this.entries.size());
		this.lastGen = this.network.generation;
		
		this.hasGateway = false;
		for (Unit u : this.network.getUnits()) {
			this.hasGateway |= u.fixture != null && u.fixture.fixtureType == FixtureType.FixtureTypeGateway;
		}
		
		List<Unit> units = this.network.getUnits();
		for(Unit u : units) {
			if (u.depth > 0) continue;
			SensorState st = u.fixture;
			boolean passive = st.isSwitch();

			if (!passive) {
				// Units with a 300000 ms timeout are built as passive units, like switches.
				boolean logicConfigured = st.timeoutMs == 300000;
				passive = passive || logicConfigured;
			}

			if (!passive) {
				this.buildUnit(u);

				if (st.fixtureType == FixtureType.FixtureTypeSensor) {
					this.buildUnitExtra(u);
				}
			}
			else {
				this.buildPassiveUnit(u);
			}
		}

		List<Scene2> scenes = this.network.getScenes();
		for (Scene2 s : scenes) {
			// Scene types by ordinal: 0 regular, 1 animation, 2 conditional (version 5 and later
			// networks only); others are ignored.
			switch (s.type.ordinal()) {
			case 0:
				this.buildScene((RegularScene) s);
				break;
			case 1:
				this.buildAnimation((AnimationScene) s);
				break;
			case 2:
				if (this.network.version >= 5)
					this.buildConditional((ConditionalScene) s);
				break;
			}
		}

		List<Scene> schedules = this.network.schedules;
		for (Scene s : schedules) {
			this.buildSchedule(s);
		}
		
		if (this.network.version >= 5) {
			List<CircadianProfile> profiles = this.network.getCircadianProfiles();
			for (CircadianProfile p : profiles) {
				this.buildCircadianProfile(p);
			}
		}

		this.buildGeneralSettings();

		int usage = 4;

		for(NetworkConfiguration.Entry e : this.getEntries())
		{
			// Entries not revived this pass take the current generation and lose their payload, so
			// they sync as deletions.
			if (e.deleted) {
				e.gen = this.network.generation;
				e.usage = null;
			}

			// A live payload is rounded up to 4 bytes, and every entry adds 8; for example, 13
			// bytes gives 16 + 8 = 24, on top of a starting total of 4.
			int used = (e.deleted || e.usage == null) ? 0 : (e.usage.length + 3) / 4 * 4;
			used += 2 * 4;
			usage += used;
		}
		// Expressed as a fraction of maxConfigSize; for example, 4096 bytes gives 0.25.
		this.usage = (float) usage / this.maxConfigSize();
		
		this.updateConflictState();
	}

	@Override
	public String toString() {
		return "NetworkConfiguration(" + this.network.name + ", gen=" + this.network.generation + ", rev=" + this.network.revision + "): ";
	}

	/**
	 * 16 KiB, the denominator of usage.
	 */
	public int maxConfigSize() {
		return 16 * 1024;
	}
	
	/**
	 * Called by rebuild only for sensor fixtures; this implementation writes nothing.
	 */
	public void buildUnitExtra(Unit u) {}
	
	public void setReadyToSync(boolean value) {
		this.readyToSync = value;
		CasaLog.info(this + " setReadyToSync " + value);
	}
	
	/**
	 * Builds the list in SparseArray key order and caches it until an entry is added or the map is
	 * cleared.
	 */
	public final Collection<NetworkConfiguration.Entry> getEntries() {
		if (this.entryCache != null) {
			return this.entryCache;
		}
		
		List<NetworkConfiguration.Entry> res = new ArrayList<>();
		for(int i=0, num=this.entries.size(); i<num; ++i) {
			res.add(this.entries.valueAt(i));
		}
		this.entryCache = res;
		return res;
	}
	
	/**
	 * Entries deleted on both sides are ignored; a conflict exists if any other entry's packed
	 * gateway version exceeds the local one.
	 */
	public final void updateConflictState() {
		boolean c = false;

		for(NetworkConfiguration.Entry e : this.getEntries())
		{
			int V_del = e.deleted ? 1 : 0;
			if (V_del != 0 && e.gatewayDeleted) {
				continue;
			}
			
			int locale = (e.gen << 16) | (e.rev << 1) | V_del;
			int remote = (e.gatewayGen << 16) | (e.gatewayRev << 1) | (e.gatewayDeleted ? 1 : 0);
			// The gateway holds a newer version than the local one.
			boolean max = remote > locale;

			if (max) {
				CasaLog.info(this + " conflict: entry: " + e);
			}

			c = c || max;
		}
		
		this.conflictState = c ? ConflictState.ConflictStateYes : ConflictState.ConflictStateNo;
	}

	public boolean hasConflict() {
		return this.conflictState == ConflictState.ConflictStateYes;
	}
	
	/**
	 * One object per entry with short keys: k id, g/r/d local gen, rev and deleted, gg/gr/gd the
	 * gateway's. An object is appended even if a put failed.
	 */
	public JSONArray buildDiagnostics() {
		JSONArray array = new JSONArray();
		
		for(NetworkConfiguration.Entry e : this.getEntries())
		{
			JSONObject o = new JSONObject();
			try {
				o.put("k", e.id);
				o.put("g", e.gen);
				o.put("r", e.rev);
				o.put("d", e.deleted);
				o.put("gg", e.gatewayGen);
				o.put("gr", e.gatewayRev);
				o.put("gd", e.gatewayDeleted);
			} catch (JSONException ex) {
				CasaLog.error(e + " buildDiagnostics " + ex, ex);
			}
			
			array.put(o);
		}
		
		return array;
	}
}
