/*
 * Encodes a network's units, scenes, passive units, general settings and DALI gateway settings
 * into binary configuration entries by overriding the build hooks of NetworkConfiguration. Each
 * build method first gets an Entry, from getUnitEntry or from prepareEntry with a type-tagged id
 * and a revision, and returns early when none is given. It then either adds numbered fragments and
 * finishes with buildFromFragments(1), or sets a raw usage byte array. Scene encoding chains the
 * two static helpers: takeFirstGroup splits the actions into groups that share an address, and
 * takeSequentialBatch splits each group into runs of unit ids. Both helpers remove what they
 * return from the list passed in.
 */
package app.ble.auth;

import app.ble.gateway.core.NetworkConfiguration;
import app.dali.DaliGateway;
import app.model.Beacon;
import app.model.Button;
import app.model.FixtureType;
import app.model.BeaconTxPower;
import app.model.ColorTemperatureControl;
import app.model.ControlActionType;
import app.model.ControlBase;
import app.model.FixtureControl;
import app.model.FixtureControl2;
import app.model.FixtureControlType;
import app.model.KeyStore;
import app.model.Network;
import app.model.PairingSettings;
import app.model.Parameter;
import app.model.ParameterDirection;
import app.model.RegularScene;
import app.model.SceneMember;
import app.model.SensorSettings;
import app.model.SensorState;
import app.model.SwitchConfig;
import app.model.Unit;
import app.model.UnitStartupMode;
import app.model.BitState;
import app.util.CasaLog;
import app.util.Utils;
import app.util.ByteWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UnitConfigEncoder extends NetworkConfiguration {

    /**
     * Removes from units, and returns, the first member plus possibly a run of the members after
     * it; returns null on an empty list. Members after the first are later encoded as bit offsets
     * above the first id, so their ids must be larger than it.
     */
    public static List<SceneMember> takeSequentialBatch(List<SceneMember> units) {

        if (units.isEmpty()) {
            return null;
        }

        // takes the first member, plus the following members when encoding them
        // together as a wildcard bitmask is cheaper than writing each id separately

        List<SceneMember> consecutive = new ArrayList<>();

        SceneMember member = units.get(0);
        consecutive.add(member);

        int count = units.size();
        // With three or fewer members the first member is always taken alone.
        if (count > 3) {

            // find best place to break the range

            int groupEnd = 0;
            // Starts higher than any real cost, so the first candidate always replaces it.
            float best = 999;

            // Mask bit 0 stands for this id, one above the first member's id.
            int id = member.unit.id + 1; // next in sequence

            for (int i = 1; i < count; i++) {

                member = units.get(i);

                // Estimated bytes to cover members 1..i: mask bytes from the gap, plus two for the
                // 0xff marker and the mask length byte. Example, ids 10,11,12,13,14: at i=4 the
                // estimate is (14-11+7)/8+2 = 3.
                int nneeded = (member.unit.id - id + 7) / 8 + 2;

                // Bytes per covered member, the first included. For ids 10..14 the costs are 1, 1,
                // 0.75 and 0.6, so groupEnd becomes 4. On a tie the earlier, shorter run is kept.
                float cost = (float) nneeded / (i + 1);
                if (cost < best) {
                    best = cost;
                    groupEnd = i;
                }
            }

            // take the range only if it costs less than one byte per member

            if (best < 1) {
                for (int i = 1; i <= groupEnd; i++) {
                    consecutive.add(units.get(i));
                }
            }
        }

        // remove consecutive units from original

        for (SceneMember scmember : consecutive) {
            // Removal happens after selection because the loops above index into the same list.
            units.remove(scmember);
        }

        return consecutive;
    }


    /**
     * Removes the first member and returns it together with every later member of equal stateSize
     * whose address matches its address under equalsShifted. Returns null on an empty list.
     */
    public static List<SceneMember> takeFirstGroup(List<SceneMember> members) {

        if (members.isEmpty()) {
            return null;
        }

        SceneMember member = members.remove(0);
        BitState address = member.address;
        int size = member.unit.fixture.stateSize;

        // Overwrites the first stateSize bits of the first member's own BitState with zero. The
        // change stays on that SceneMember, and buildScene later writes this address.
        address.setBits(0, size, 0L);
        List<SceneMember> actions = new ArrayList<>();

        actions.add(member);

        // This is the same list as members, so matches are only collected here and removed
        // afterwards, which avoids modifying the list while iterating it.
        List<SceneMember> remaining = members;
        for (SceneMember action : remaining) {
            if (action.unit.fixture.stateSize == size &&
                    address.equalsShifted(action.address, size)) {
                actions.add(action);
            }
        }
        for (SceneMember action : actions) {
            members.remove(action);
        }

        return actions;
    }


    /**
     * The network is passed to the superclass, which holds it as the network field used by
     * buildGeneralSettings.
     */
    public UnitConfigEncoder(Network network) {
        super(network);
    }


    @Override
    public int maxConfigSize() {
        // The limit is 57344 bytes.
        return 8192 * 7;
    }


    /**
     * Writes one fragment per configured feature of the unit. Failures in most fragments are
     * logged and the remaining fragments are still written.
     */
    @Override
    public void buildUnit(final Unit unit) {

        Entry entry = getUnitEntry(unit);
        if (entry == null) {
            return;
        }

        final SensorState mod = unit.fixture;

        int unitMap = mod.unitMap;

        // fragment 1 - general unit info

        try {
            // Fragment 1 holds the fixture type ordinal, unitMap, slot, a flags byte and a button
            // byte, then three bytes for each control that is written.
            DataOutputStream buf = entry.addFragment(1);
            buf.writeByte(mod.fixtureType.ordinal());
            buf.writeByte(unitMap);
            buf.writeByte(unit.slot);
            List<FixtureControl2> controls = mod.getControls();
            // The low five bits hold the size of the full control list, taken before the ordinal
            // filter below. Example: three controls, a presence sensor, no external lux sensor and
            // a rotary switch give 3|0x20|0x80 = 0xA3.
            int flags = controls.size() & 0x1f;
            flags |= (mod.presenceSensor != null ? 1 : 0) << 5;
            flags |= (mod.luxSensor != null && !mod.luxSensorInternal ? 1 : 0) << 6;
            flags |= (mod.hasRotarySwitch ? 1 : 0) << 7;
            buf.writeByte(flags);
            // Low nibble: buttonCount, or 1 when the count is zero but push buttons exist. Bit 7
            // is the bus flag.
            int bflags = mod.buttonCount;
            if (bflags == 0) {
                bflags = mod.hasPushButtons ? 1 : 0;
            }
            bflags &= 0x0f;
            String type = mod.name;
            // A null name gives false. All of these must hold: the name contains "DALI", the type
            // is a gateway, and at least one of the four alternatives in the parentheses.
            boolean hasBus = type != null && type.contains("DALI") &&
                    mod.fixtureType == FixtureType.FixtureTypeGateway && (!mod.getExtraControls().isEmpty() || !mod.getControls().isEmpty() || mod.fixtureType.ordinal() == 23 || mod.stateSize == 0);
            bflags |= hasBus ? 0x80 : 0;
            buf.writeByte(bflags);

            for (FixtureControl2 control : controls) {
                // some control types are not written
                int ordinal = control.getControlType().ordinal();
                // Controls with these three ordinals get no triple.
                if (ordinal == 0 || ordinal == 14 || ordinal == 22) {
                    continue;
                }
                buf.writeByte(control.bitOffset);
                FixtureControlType ctype = control.getControlType();
                // The Unknown type maps to 0x100, which the 0x1f mask turns into 0. Other ordinals
                // are cut to five bits.
                buf.writeByte(((ctype != FixtureControlType.FixtureControlTypeUnknown) ? ctype.ordinal() : 0x100) & 0x1f);
                buf.writeByte(control.bitLength & 0x1f);
            }
        } catch (Exception e) {
            CasaLog.error(this + " buildUnit: UnitFragmetGeneral: " + e, e);
        }

        // fragments 2-5 - unit modes
        {
            // The first fixture control always goes to fragment 2. Controls 1 to 3 go to fragments
            // 3 to 5 only when locked, and any control past the fourth is ignored.
            List<FixtureControl> defaults = unit.fixtureControls;
            if (!defaults.isEmpty()) {
                try {
                    FixtureControl fcontrol = defaults.get(0);
                    ByteWriter buf = entry.addFragment(2);
                    fcontrol.resolveModel().writeTo(buf);
                } catch (Exception e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentDefaultMode: " + e, e);
                }

                // other modes here

                int m = defaults.size();
                // These writes sit outside a try block, so an exception here leaves buildUnit
                // before the later fragments and before buildFromFragments.
                for (int i = 1; i < 4; i++) {
                    if (i < m) {
                        FixtureControl fcontrol = defaults.get(i);
                        if (fcontrol.locked) {
                            ByteWriter buf = entry.addFragment(2 + i);
                            fcontrol.resolveModel().writeTo(buf);
                        }
                    }
                }
            }
        }

        // fragments 10-13 - beacon

        int beaconFlags = 0;
        Beacon beacon = unit.beacon;
        if (beacon != null) {
            beaconFlags |= beacon.enabled ? 1 << 5 : 0;
            // Major, minor and measured power are written only when nonzero (major and minor only
            // when positive), and tx power only when defined. Each has its own fragment, 10 to 13.
            if (beacon.major > 0) {
                DataOutputStream dout = entry.addFragment(10);
                try {
                    dout.writeShort(beacon.major);
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentBeaconMajor: " + e, e);
                }
            }
            if (beacon.minor > 0) {
                DataOutputStream dout = entry.addFragment(11);
                try {
                    dout.writeShort(beacon.minor);
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentBeaconMinor: " + e, e);
                }
            }
            if (beacon.txPower != BeaconTxPower.BeaconTxPowerUndefined) {
                DataOutputStream dout = entry.addFragment(12);
                try {
                    dout.writeByte(beacon.txPower.ordinal());
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentBeaconTxPower: " + e, e);
                }
            }
            if (beacon.measuredPower != 0) {
                DataOutputStream dout = entry.addFragment(13);
                try {
                    dout.writeByte(beacon.measuredPower);
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentBeaconMeasuredPower: " + e, e);
                }
            }
        }

        // fragment 14 - parameters

        if (!mod.getParameters().isEmpty()) {
            List<Parameter> params = mod.getParameters();
            // The fragment is created lazily on the first write-direction parameter, so a unit
            // whose parameters are all read-only gets no fragment 14. Each record is a tag byte, a
            // size byte and the encoded bits.
            ByteWriter out = null;
            for (Parameter param : params) {
                if (param.direction != ParameterDirection.ParameterDirectionWrite) {
                    continue;
                }
                if (out == null) {
                    out = entry.addFragment(14);
                }
                BitState state = param.encode(unit.getParameterValue(param));
                try {
                    out.writeByte(param.tag);
                    out.writeByte(state.size);
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentParameters: " + e, e);
                }
                state.writeTo(out);
            }
        }

        // flags for the dim config fragment

        int sceneFlags = (unit.sceneMode & 3) << 1;
        // Bit 0 marks the last-state startup mode and bit 3 the special mode. Both are set further
        // down, before fragment 15 is written.
        int specialFlags = 0;

        // fragments 6, 7 and 9 - switch controls

        if (mod.hasSmartSwitch) {
            ControlBase sc = unit.smartSwitch;
            if (sc != null) {
                DataOutputStream dout = entry.addFragment(6);
                try {
                    dout.write(sc.toBytes());
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentSmartSwitch: " + e, e);
                }
            }
        }

        if (mod.hasPushButtons) {
            DataOutputStream dout = entry.addFragment(7);
            try {
                // Writes one action per button index from 0 to buttonCount-1. With push buttons
                // but a count of zero the fragment stays empty. An IOException stops the remaining
                // buttons.
                int n = mod.buttonCount;
                for (int i = 0; i < n; i++) {
                    ControlBase sc = unit.getAction(i);
                    dout.write(sc.toBytes());
                }
            } catch (IOException e) {
                CasaLog.error(this + " buildUnit: UnitFragmentPushButtons: " + e, e);
            }
        }

        if (mod.hasPresenceControl) {
            ControlBase sc = unit.presenceControl;
            if (sc != null) {
                DataOutputStream dout = entry.addFragment(9);
                try {
                    dout.write(sc.toBytes());
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentPresenceSensor: " + e, e);
                }
            }
        }

        // startup mode

        if (unit.startupMode == UnitStartupMode.UnitStartupModeLast) {
            specialFlags |= 1;
        }

        // fragment 16 - daylight sensor config

        if (mod.luxSensor != null) {

            SensorSettings settings = unit.daylightSettings;
            if (settings != null) {
                DataOutputStream dout = entry.addFragment(16);
                try {
                    dout.write(settings.exportBinary());
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentDaylightSensor: " + e, e);
                }
            }
        }

        // fragment 17 - linked sensor

        Unit sensor = unit.linkedSensor;
        if (sensor != null) {
            // The linked sensor's state is written through writeUnitState.
            ByteWriter buf = entry.addFragment(17);
            try {
                writeUnitState(sensor, buf);
            } catch (IOException e) {
                CasaLog.error(this + " buildUnit: UnitFragmentLinkedSensor: " + e, e);
            }
        }

        // fragment 18 - manual control timeout

        if (unit.manualControlTimeout > 0) {
            // Only positive timeouts are written, as a variable-length integer.
            ByteWriter buf = entry.addFragment(18);
            try {
                buf.writeVarInt(unit.manualControlTimeout);
            } catch (IOException e) {
                CasaLog.error(this + " buildUnit: UnitFragmentManualControlTimeout: " + e, e);
            }
        }

        // fragment 19 - daylight estimation gain

        if (unit.daylightGain < 100) {
            // A gain of 100 or more writes no fragment. Smaller gains are scaled to a byte and
            // truncated; for example, 50 becomes 127.
            DataOutputStream dout = entry.addFragment(19);
            try {
                dout.writeByte((int) (unit.daylightGain * 2.55f));
            } catch (IOException e) {
                CasaLog.error(this + " buildUnit: UnitFragmentDaylightGain: " + e, e);
            }
        }

        // fragment 8 - rotary switch

        if (mod.hasRotarySwitch) {
            ControlBase sc = unit.rotaryControl;
            if (sc != null) {
                DataOutputStream dout = entry.addFragment(8);
                try {
                    dout.write(sc.toBytes());
                } catch (IOException e) {
                    CasaLog.error(this + " buildUnit: UnitFragmentRotarySwitch: " + e, e);
                }
            }
        }

        if (unit.specialMode) {
            specialFlags |= 1 << 3;
        }

        // fragment 15 - flags as a short, followed by three dim levels

        try {
            // Fragment 15 is always added. Flag bits are: 0 startup, 1-2 scene mode, 3 special
            // mode, 5 beacon enabled. Levels are multiplied by 255 and truncated, so 1.0 gives 255
            // and 0.5 gives 127.
            DataOutputStream out = entry.addFragment(15);
            int flags = beaconFlags | sceneFlags | specialFlags;
            out.writeShort(flags);
            out.writeByte((int) (unit.minLevel * 255));
            out.writeByte((int) (unit.maxLevel * 255));
            out.writeByte((int) (unit.startLevel * 255));
        } catch (Exception e) {
            CasaLog.error(this + " buildUnit: UnitFragmentDimConfig: " + e, e);
        }

        // fragment 31 - color temperature limits

        final ColorTemperatureControl cc = mod.colorTemperature;
        // hasGateway is inherited, and the fragment is written only when it is set.
        if (cc != null && hasGateway) {
            try {
                ByteWriter out = entry.addFragment(31);

                // limits are written as the rounded reciprocal (1000000 / value)

                int n = cc.minTemperature;
                // Adding n/2 rounds 1000000/n to the nearest integer. For example, 2700 gives
                // 1001350/2700 = 370. Values of 15 or less are written as 0, which also keeps the
                // division away from zero.
                out.writeSwappedShort(n > 15 ? (n / 2 + 1000000) / n : 0);
                n = cc.maxTemperature;
                out.writeSwappedShort(n > 15 ? (n / 2 + 1000000) / n : 0);
            } catch (Exception e) {
                CasaLog.error(this + " buildUnit: UnitFragmentDimConfig: " + e, e);
            }
        }


        // Must come after every addFragment call so that the entry is assembled from all of them.
        entry.buildFromFragments(1);
    }


    /**
     * Encodes the scene as a raw payload: a leading byte 4, the speed, then per address group an
     * address size, the address bits, a length byte and the id batches. Only actions whose unit
     * has depth 0 are included.
     */
    @Override
    public void buildScene(RegularScene scene) {

        // 0x100: scene config type
        Entry entry = prepareEntry(scene.sceneId | 0x100, scene.revision);
        if (entry != null) {
            try {
                ByteWriter buf = new ByteWriter(128);
                buf.writeByte(4);
                buf.writeByte(scene.speed);
                List<SceneMember> actions = new ArrayList<>();
                for (SceneMember action : scene.getActions()) {
                    if (action.unit.depth == 0) {
                        actions.add(action);
                    }
                }
                // The batches encode later ids as positive bit offsets from the first, so within a
                // group this ordering must put larger ids after smaller ones.
                Collections.sort(actions, EntryComparator.instance);
                for (;;) {
                    List<SceneMember> members = takeFirstGroup(actions);
                    if (members == null) {
                        break;
                    }

                    // members with the same address

                    BitState grouped = members.get(0).address;

                    buf.writeByte(grouped.size);
                    grouped.writeTo(buf);

                    int fieldstart = buf.getCount();
                    // A placeholder for the group's byte length. It is patched after the batches,
                    // once that length is known.
                    buf.writeByte(0); // will be replaced by real value

                    for (;;) {

                        List<SceneMember> batch = takeSequentialBatch(members);
                        if (batch == null) {
                            break;
                        }

                        int count = batch.size();
                        int id = batch.get(0).unit.id;
                        buf.writeByte(id);

                        // For a run, 0xff follows the first id, then the mask length and the mask.
                        // Example: ids 10 to 14 give 10, 0xff, 1, 0x0F, which is four bytes
                        // instead of five.
                        if (count > 1) {

                            // wildcard value

                            int lastId = batch.get(count - 1).unit.id;
                            buf.writeByte(0xff);
                            int wmask = (lastId - id - 1 + 8) / 8;
                            buf.writeByte(wmask);

                            byte[] mask = new byte[wmask];
                            for (int i = 1; i < count; i++) {
                                int n = batch.get(i).unit.id - id - 1;
                                mask[n / 8] |= 1 << n % 8;
                            }

                            buf.write(mask);
                        }
                    }

                    int with = buf.getCount() - fieldstart - 1;
                    // The length counts only the bytes after the placeholder.
                    buf.putByte(with, fieldstart);
                }

                // Scene entries carry the payload directly as usage, without fragments.
                entry.usage = buf.toByteArray2();
            } catch (Exception e) {
                CasaLog.error(this + "buildScene " + e, e);
            }
        }

        // Daylight data is built even when prepareEntry returned no entry.
        buildDaylight(scene);
    }


    /**
     * Hidden units get no entry. Fragments are 20 (flags), 21 (dolphin address), 22 to 25
     * (buttons), 9 (presence) and 16 (daylight). An exception outside the inner try blocks skips
     * the rest, buildFromFragments included.
     */
    @Override
    public void buildPassiveUnit(Unit unit) {

        if (unit.hidden) {
            return;
        }

        // 0x300: passive unit config type
        Entry entry = prepareEntry(unit.id | 0x300, unit.revision);
        if (entry == null) {
            return;
        }

        try {
            SwitchConfig config = unit.getSwitchConfig();

            // flags for the general fragment

            int flags = 0;

            SensorState sc = unit.fixture;
            // Switch-related bits are set only for switches and for this model id.
            if (sc.isSwitch() || sc.modelId == 300000) {

                if (unit.dolphinAddress != null) {
                    flags |= 0x02; // PassiveUnitConfigFlagDolphin
                }
                // switchType is not masked. Values up to 15 stay within bits 2 to 5. Example: a
                // dolphin switch of type 1 with normal orientation gives 0x02|0x04|0x40 = 0x46.
                flags |= unit.switchType << 2;
            }

            // Exactly one of the two orientation bits is always set.
            if (sc.orientation == 5) {
                flags |= 0x80; // PassiveUnitConfigFlagVerticalInverted
            } else {
                flags |= 0x40; // PassiveUnitConfigFlagVerticalNormal
            }

            if (config.longPressAllOff) {
                flags |= 0x100; // PassiveUnitConfigFlagLongPressAllOff
            }
            if (config.toggleDisabled) {
                flags |= 0x200; // PassiveUnitConfigFlagToggleDisabled
            }

            if (sc.presenceSensor != null) {
                flags |= 0x400; // PassiveUnitConfigFlagHasPresenceSensor
            }
            if (sc.luxSensor != null) {
                flags |= 0x800; // PassiveUnitConfigFlagHasLuxSensor
            }

            ByteWriter buf = entry.addFragment(20);
            buf.writeVarInt(flags);

            if (unit.dolphinAddress != null) {
                DataOutputStream dout = entry.addFragment(21);
                // write(int) keeps only the low byte of the channel. The hex address follows as
                // raw bytes.
                dout.write( unit.dolphinChannel);
                dout.write( Utils.hexToBytes(unit.dolphinAddress));
            }

            // Buttons 0 to 3 map to fragments 22 to 25. A button with no command, or with
            // ControlActionTypeNone, writes nothing.
            for (int i = 0; i < 4; i++) {
                Button button = config.getButton(i, false);
                ControlBase sc2 = button != null ? button.buildCommand() : null;
                if (sc2 != null && sc2.getActionType() != ControlActionType.ControlActionTypeNone) {
                    DataOutputStream dout = entry.addFragment(22 + i);
                    dout.write(sc2.toBytes());
                }
            }
            if (unit.fixture.hasPresenceControl) {
                ControlBase sc2 = unit.presenceControl;
                if (sc2 != null) {
                    DataOutputStream dout = entry.addFragment(9);
                    try {
                        dout.write(sc2.toBytes());
                    } catch (IOException e) {
                        CasaLog.error(this + " builPassiveUnit: UnitFragmentPresenceSensor: " + e, e);
                    }
                }
            }

            if (unit.fixture.luxSensor != null) {
                SensorSettings settings = unit.daylightSettings;
                if (settings != null) {
                    DataOutputStream dout = entry.addFragment(16);
                    try {
                        dout.write(settings.exportBinary());
                    } catch (IOException e) {
                        CasaLog.error(this + " buildPassiveUnit: UnitFragmentDaylightSensor: " + e, e);
                    }
                }
            }

            entry.buildFromFragments(1);
        } catch (Exception e) {
            CasaLog.error(this + "buildSwitch " + e, e);
        }
    }


    @Override
    public void buildGeneralSettings() {

        // The superclass settings are built first. The extra entries below exist only from network
        // version 3 on.
        super.buildGeneralSettings();

        if (network.version >= 3) {

            // pairing settings

            PairingSettings ps = network.getPairingSettings();
            Entry entry = prepareEntry(1284, ps.revision); // general config type, pairing settings

            if (entry != null) {

                int flags = 0;

                if (ps.allowUnpair) {
                    flags |= 0x01;
                }
                if (ps.allowFlickUnpair) {
                    flags |= 0x02;
                }
                if (ps.allowAdminUnpair) {
                    flags |= 0x04;
                }
                if (ps.allowUpdates) {
                    flags |= 0x08;
                }
                if (ps.alwaysVisible) {
                    flags |= 0x10;
                }

                // The layout is a leading byte 1, the flags byte, payloadSize, saturation rounded
                // to an integer, and visibilityTime. Example: unpair allowed and always visible
                // give flags 0x11.
                ByteWriter buf = new ByteWriter(4);
                try {
                    buf.writeByte(1);
                    buf.writeByte(flags);
                    buf.writeByte(ps.payloadSize);
                    buf.writeByte(Math.round(ps.saturation));
                    buf.writeByte(ps.visibilityTime);
                } catch (IOException e) {
                    CasaLog.error(this + " buildGeneralSettings " + e,e);
                }
                entry.usage = buf.toByteArray2();
            }

            // keystore

            KeyStore ks = network.keyStore;
            // The backup keystore is used when the live one is missing or marked changed.
            if (ks == null || ks.changed) {
                ks = network.keyStoreBackup;
            }

            entry = prepareEntry(1283, ks.revision); // general config type, keystore
            if (entry != null) {
                entry.usage = ks.toBytes();
            }
        }
    }


    /**
     * Writes the gateway entry: fragment 30 with a 32-bit flag word followed by eight 32-bit words
     * of unit-id bits. Units without a DALI gateway get no fragments.
     */
    @Override
    public void buildUnitExtra(Unit unit) {

        // 0x900: gateway config type
        Entry entry = prepareEntry(unit.id | 0x900, unit.revision);
        if (entry == null) {
            return;
        }
        app.dali.DaliGateway gw = unit.getDaliGateway();
        if (gw == null) {
            return;
        }
        try {
            // Bit 0 is always set. Bit 2 is auto addressing, bit 3 auto grouping, bits 4 to 8 and
            // 12 to 13 come from the gateway flags, and bits 24 to 27 hold the priority. Example:
            // only flagFour and auto addressing with priority 2 give 0x02000075.
            int flags = 1;
            flags |= (gw.autoAddressing ? 0x01 : 0) << 2;
            flags |= (gw.autoGrouping ? 0x01 : 0) << 3;
            flags |= (gw.getControlPriority().priority & 0x0f) << 24;
            flags |= (gw.flagThree ? 1 : 0) << 4;
            flags |= (gw.flagFour ? 1 : 0) << 5;
            int events = (gw.flagThree ? 1 : 0) +
                    (gw.flagFour ? 1 : 0);
            // Bit 4 ends up set when either flagThree or flagFour is true.
            flags |= events != 0 ? 0x0010 : 0;
            flags |= (gw.flagFour ? 1 : 0) << 6; // implies event bit
            flags |= (gw.flagThree ? 1 : 0) << 7;
            flags |= (gw.flagThree ? 1 : 0) << 8;
            flags |= (gw.flagSix ? 1 : 0) << 12;
            flags |= (gw.flagThree ? 1 : 0) << 13;
            ByteWriter bw = entry.addFragment(30);
            bw.writeSwappedInt(flags);

            RegularScene regScene = gw.getControlSet(); // maybe null
            // Unit id v sets bit v%32 of word v/32; for example, id 40 sets bit 8 of word 1. Ids
            // of 256 and above are dropped.
            int[] groups = {0, 0, 0, 0, 0, 0, 0, 0};

            if (regScene == null) {
                // Without a control set every bit of all eight words is set.
                Arrays.fill(groups, -1);
            } else {
                for (SceneMember action : regScene.getActions()) {
                    int value = action.unit.id;
                    if (value < 256) { // 8 times 32 bits can express max 255 units
                        groups[value / 32] |= 1 << (value % 32);
                    }
                }
            }
            for (int value : groups) {
                bw.writeSwappedInt(value);
            }

            // Runs only after all nine words are written, so the fragment is complete.
            entry.buildFromFragments(1);

        } catch (Exception e) {
            CasaLog.error(this + "buildGateway " + e, e);
        }
    }

}
