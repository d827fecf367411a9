/*
 * Holds one device on a DALI bus as a Measurement whose key/value store mirrors the fields kept
 * here: address, groups, model, status, device type tags and raw memory banks. Serial and GTIN are
 * cached in fields. When the cache holds a placeholder, they are re-derived from memory bank 0
 * bytes or from the stored "serial"/"GTIN" values, and storeMemBank and clear reset those caches.
 * fromJson restores the fields from a saved object, and createController picks a reader class from
 * the type tags. The tags are a list plus a lazily joined colon string, which addDeviceType,
 * removeDeviceType and fromJson reset to null after changing the list.
 */
package app.dali;

import app.log.format.LogMessages;
import app.model.DeviceLabels;
import app.model.Measurement;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public final class DaliDevice extends Measurement {

    /**
     * The bus this device sits on; createController asks it isControllable and getUnit reads
     * bus.host.unit through it.
     */
    public DaliBus bus;

    /**
     * Raw memory bank 0, stored by storeMemBank through Utils.copyFrom with a limit of 27. getGtin
     * reads 6 bytes at offset 3 and getSerial reads 8 bytes at offset 11 when it is long enough.
     */
    public byte[] memBank0;
    /**
     * Type tags such as "50" or "SR". fromJson stores null instead of an empty list, and
     * hasDeviceType treats null as having no tags.
     */
    public List< String > deviceTypes;
    /**
     * Cache of deviceTypes joined with ":"; null means getDeviceTypes must rebuild it.
     */
    public String deviceTypeString;

    public byte[] memBank1;
  /**
   * Cached GTIN; getGtin treats values up to 1 and the all-ones 6-byte value as not yet known.
   */
  public long gtin;
  /**
   * Group bitmask, or -1 when unknown; describeGroups shows -1 as "?".
   */
  public int groups;
  public String model;
  public final String initialName;
  public final DeviceLabels labels;

  /**
   * Short address. Values 0 to 63 are addressable, and fromJson uses 255 when no address is saved.
   */
  public int address;

  /**
   * Cached serial; getSerial treats 0, 1 and -1 as not yet known.
   */
  public long serial;
  /**
   * Raw status reply; getStatus reads only its first byte.
   */
  public byte[] statusBytes;

    public DaliDevice(DaliBus bus, int address, String name) {
    // A null name falls back to defaultName, for example "DALI.A" joined with the address.
    super(name != null ? name : defaultName(address));
    this.bus = bus;
    this.gtin = 0L;
    this.serial = 0L;
    this.groups = -1;
    this.initialName = this.name;
    // Created after super so the labels see the final name.
    this.labels = new DeviceLabels(this);
    this.address = address;
    set(Integer.toString(address), "address");
    CasaLog.info("Init DALIDevice: " + this.initialName);
  }

  public static String defaultName(int address) {
    return LogMessages.concatInt("DALI.A", address);
  }

  /**
   * Joins the "ODM" value and the model field, adding the vendor only when the model does not
   * already contain it, ignoring case. Vendor "Vx" with model "100" gives "Vx 100", and with model
   * "vx 100" gives "vx 100". Otherwise it falls back to the model, then the vendor, then
   * "DeviceType " plus the joined tags, and finally "".
   */
  public String getModelName() {
    Object odm = this.values.get("ODM");
    String vendor = Utils.nullIfEmpty(odm instanceof String ? (String) odm : null);
    String modelName = Utils.nullIfEmpty(this.model);
    if (vendor != null && modelName != null) {
      Locale locale = Locale.US;
      if (!modelName.toLowerCase(locale).contains(vendor.toLowerCase(locale))) {
        return String.format(locale, "%s %s", vendor, modelName);
      }
    }
    if (modelName != null) {
      return modelName;
    }
    if (vendor != null) {
      return vendor;
    }
    String types = getDeviceTypes();
    if (types != null) {
      return Utils.nullIfEmpty("DeviceType " + types);
    }
    return "";
  }

  public static String getMemBankKey(int bank) {
    return LogMessages.concatInt("_MB", bank);
  }

  public static String getSerialKey(Object serial) {
    return "SERIAL." + serial;
  }

  /**
   * True when nothing identifies the device (no serial and no bank 0), when the address is beyond
   * 63, or when it is not addressable or is offline.
   */
  public boolean isSelectable() {
    if (getSerial() == 0 && this.memBank0 == null) {
      return true;
    }
    if (this.address > 63) {
      return true;
    }
    return !(isAddressable() && !isOffline());
  }

  public long getSerial() {
    long cached = this.serial;
    // Placeholders are not cached, so every call recomputes until a real serial appears.
    if (cached != 0 && cached != 1 && cached != -1) {
      return cached;
    }
    // Bank 0 needs at least 19 bytes, because 11 plus 8 bytes are read. Shorter or missing data
    // falls back to the stored "serial" value, with 0 as the default.
    long value = (this.memBank0 == null || this.memBank0.length < 19) ? Utils.toLong(this.values.get("serial"), 0L) : Utils.readUnsigned(this.memBank0, 11, 8);
    this.serial = value;
    return value;
  }

  public byte[] storeMemBank(int bank, byte[] data) {
    if (bank == 0) {
      // Both caches are cleared before the set calls below, so getSerialString and getGtinString
      // re-derive from the new bytes.
      this.memBank0 = Utils.copyFrom(data, 27);
      this.serial = 0L;
      this.gtin = 0L;
      set(getSerialString(), "serial");
      set(getGtinString(), "GTIN");
      // For bank 0 the caller gets the stored copy back; other banks are returned as passed in.
      // Either way the hex form is stored under "_MB" plus the bank number.
      data = this.memBank0;
    }
    set(Utils.toHex(data), getMemBankKey(bank));
    return data;
  }

  public void setModel(String model) {
    this.model = model;
    // The device is marked changed only when putValue reports that the value differs.
    if (putValue(model, "model")) {
      setChanged(true);
    }
  }

  public Unit getUnit() {
    return this.bus.host.unit;
  }

  @Override // app.model.Measurement
  public void fromJson(JSONObject json) {
    if (json == null) {
      return;
    }
    super.fromJson(json);
    DeviceLabels deviceLabels = this.labels;
    if (deviceLabels != null) {
      // Copies each known label key from the JSON into the label attributes, logging each one and
      // marking them changed when a value differs.
      for (String key : DeviceLabels.getLabels().keySet()) {
        Object value = json.opt(key);
        StringBuilder sb = LogMessages.newBuilder("Device data ");
        LogMessages.appendAll(sb, deviceLabels.attributes.name, ", set ", key, " = ");
        CasaLog.info(sb.append(value).toString());
        if (deviceLabels.attributes.putValue(value, key)) {
          deviceLabels.attributes.setChanged(true);
        }
      }
    }
    // Saved status is used only when no live status has been set yet.
    if (this.statusBytes == null) {
      this.statusBytes = Utils.hexToBytes(json.optString("status"));
    }
    if (json.optBoolean("noaddr")) {
      setAddressed(false);
    }
    String addressString = json.optString("address", null);
    if (addressString != null) {
      // Integer.decode accepts decimal or "0x"-prefixed text; a malformed value throws
      // NumberFormatException out of fromJson.
      this.address = Integer.decode(addressString);
    } else {
      // A missing address means the device has none: 255 is outside 0 to 63, and the noaddr flag
      // is set as well.
      this.address = 255;
      setAddressed(false);
    }
    String groupsString = json.optString("groups", null);
    if (groupsString != null) {
      this.groups = Integer.decode(groupsString);
    }
    this.model = json.optString("model", null);
    if (this.memBank0 == null) {
      // Banks are loaded only when absent. Going through storeMemBank resets the serial and GTIN
      // caches for bank 0.
      this.memBank0 = storeMemBank(0, Utils.hexToBytes(json.optString(getMemBankKey(0), null)));
    }
    if (this.memBank1 == null) {
      this.memBank1 = storeMemBank(1, Utils.hexToBytes(json.optString(getMemBankKey(1), null)));
    }
    String typesString = json.optString("device_type", null);
    if (typesString == null) {
      this.deviceTypes = null;
      this.deviceTypeString = null;
      return;
    }
    // "50::SR" gives ["50", "SR"] because empty pieces are dropped; input made only of separators
    // leaves deviceTypes null.
    String[] parts = typesString.split(":");
    this.deviceTypes = new ArrayList<>();
    for (String part : parts) {
      if (!Objects.equals(part, "")) {
        this.deviceTypes.add(part);
      }
    }
    if (this.deviceTypes.isEmpty()) {
      this.deviceTypes = null;
    }
    this.deviceTypeString = null;
  }

  public long getGtin() {
    long cached = this.gtin;
    if (cached > 1 && cached != 281474976710655L) {
      return cached;
    }
    // Needs at least 9 bytes of bank 0 (offset 3 plus 6 bytes), else uses the stored "GTIN" value
    // with 0 as the default. Unlike getSerial, a result of 0 or 1 is still stored.
    long value = (this.memBank0 == null || this.memBank0.length < 9) ? Utils.toLong(this.values.get("GTIN"), 0L) : Utils.readUnsigned(this.memBank0, 3, 6);
    this.gtin = value;
    return value;
  }

  @Override
  public String toString() {
    Unit unit = getUnit();
    // The unit id and network name are added only when both the unit and its network exist.
    return (unit == null || unit.network == null) ? String.format(Locale.US, "DALIDevice #%d (%s)", Integer.valueOf(this.address), getSerialName()) : String.format(Locale.US, "DALIDevice #%d (%s) on unit @%d:%s", Integer.valueOf(this.address), getSerialName(), Integer.valueOf(unit.id), unit.network.name);
  }

  public static String getDeviceStatusString(int status) {
    // 255 is the value getStatus returns when there is no status.
    if (status == 255) {
      return "N/A";
    }
    StringBuilder sb = new StringBuilder(60);
    // The hex code always comes first, so each flag name is preceded by ", ". For example, 0x84
    // gives "84, Powered, ON" and 0 gives "00".
    sb.append(String.format(Locale.US, "%02X", Integer.valueOf(status)));
    for (int bit = 7; bit >= 0; bit--) {
      if (((status >> bit) & 1) != 0) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        switch (bit) {
          case 0:
            sb.append("Gear Failure");
            break;
          case 1:
            sb.append("Lamp Failure");
            break;
          case 2:
            sb.append("ON");
            break;
          case 3:
            sb.append("Limit Err");
            break;
          case 4:
            sb.append("Fading");
            break;
          case 5:
            sb.append("Reset");
            break;
          case 6:
            sb.append("NoAddr");
            break;
          case 7:
            sb.append("Powered");
            break;
        }
      }
    }
    return sb.toString();
  }

  public String getGtinString() {
    return Utils.toHexString(getGtin());
  }

  /**
   * Accepts either a hex string or a byte array from the store, and returns null for anything
   * else, including no value.
   */
  public byte[] loadMemBank(int bank) {
    Object value = getValue(getMemBankKey(bank));
    if (value instanceof String) {
      return Utils.hexToBytes((String) value);
    }
    if (value instanceof byte[]) {
      return (byte[]) value;
    }
    return null;
  }

  public boolean isAddressable() {
    // Addresses beyond 63 are never addressable, whatever the noaddr flag says.
    if (this.address > 63) {
      return false;
    }
    return !getBoolean("noaddr");
  }

  public boolean isOffline() {
    return getBoolean("offline");
  }

  public boolean removeDeviceType(String type) {
    // Removing a tag clears the cached string and writes the rejoined list back under
    // "device_type".
    if (type != null && this.deviceTypes != null && this.deviceTypes.contains(type)) {
      this.deviceTypes.remove(type);
      this.deviceTypeString = null;
      set(getDeviceTypes(), "device_type");
      return true;
    }
    return false;
  }

  public DaliDeviceReader createController() {
    // Controllers are made only for controllable buses. An SR tag wins over types 49 to 52, and
    // DEXAL is tried last.
    if (this.bus != null && this.bus.isControllable()) {
      if (hasDeviceType("SR")) {
        return new PhilipsSrDevice(this);
      }
      if (!hasDeviceType("51") && !hasDeviceType("52") && !hasDeviceType("50") && !hasDeviceType("49")) {
        if (hasDeviceType("DEXAL")) {
          return new OtiDevice(this);
        }
        return null;
      }
      return new DaliDeviceReader2(this);
    }
    return null;
  }

  public String getSerialName() {
    return LogMessages.newBuilder("SERIAL.").append(getSerialString()).toString();
  }

  public String getSerialString() {
    return Utils.toHexString(getSerial());
  }

  public boolean addDeviceType(String type) {
    // Null, empty and duplicate tags are rejected with false; the list is created on first use.
    if (type != null && !type.isEmpty()) {
      if (this.deviceTypes == null) {
        this.deviceTypes = new ArrayList<>();
      }
      if (this.deviceTypes.contains(type)) {
        return false;
      }
      this.deviceTypes.add(type);
      this.deviceTypeString = null;
      set(getDeviceTypes(), "device_type");
      return true;
    }
    return false;
  }

  public void setAddressed(boolean addressed) {
    set(addressed ? null : Boolean.TRUE, "noaddr");
  }

  public void setAddress(int address) {
    this.address = address;
    set(Integer.toString(address), "address");
  }

  public void setGroups(int groups) {
    // Negative input means unknown (-1); otherwise only the low 16 bits are kept, so 0x12345
    // becomes 0x2345.
    this.groups = groups < 0 ? -1 : groups & 65535;
    set(Integer.toString(this.groups), "groups");
  }

  public void setOffline(boolean offline) {
    if (offline) {
      CasaLog.info("Mark device OFFLINE: " + this);
    }
    set(offline, "offline");
  }

  public void setStatus(byte[] status) {
    this.statusBytes = status;
    set(Utils.toHex(status), "status");
  }

  /**
   * A failed status query: no status, and the device is offline.
   */
  public void setStatusError(Object status) {
    setStatus(null);
    setOffline(true);
  }

  public String getShortAddress() {
    Locale locale = Locale.US;
    int address = this.address;
    // Address 5 gives "A5", and 255 gives "xFF".
    return String.format(locale, address <= 63 ? "A%d" : "x%02X", Integer.valueOf(address));
  }

  public boolean hasDeviceType(String type) {
    return this.deviceTypes != null && this.deviceTypes.contains(type);
  }

  public String getDeviceTypes() {
    if (this.deviceTypeString == null && this.deviceTypes != null) {
      this.deviceTypeString = Utils.join(":", this.deviceTypes);
    }
    return this.deviceTypeString;
  }

  public int getStatus() {
    // The byte is masked to 0 to 255; no status gives 255, which getDeviceStatusString shows as
    // "N/A".
    return (this.statusBytes == null || this.statusBytes.length == 0) ? 255 : this.statusBytes[0] & 255;
  }

  @Override // app.model.Measurement
  public void clear() {
    LogMessages.logBuilder(LogMessages.newBuilder("Erase UnitDetails "), this.initialName);
    super.clear();
    // Dropping bank 0 and both caches makes getSerial and getGtin derive their values again.
    this.memBank0 = null;
    this.gtin = 0L;
    this.serial = 0L;
  }

  public int getGroups() {
    // Unknown groups read as 0, which is no group membership.
    if (this.groups < 0) {
      return 0;
    }
    return this.groups & 65535;
  }

  public String describeGroups() {
    if (this.groups < 0) {
      return "?";
    }
    if (this.groups == 0) {
      return "";
    }
    StringBuilder sb = new StringBuilder(60);
    // Each set bit n adds "Gn", starting from bit 0, so 5 gives "G0, G2". Only non-negative values
    // reach this loop, so the shift ends it.
    int remaining = this.groups;
    int group = 0;
    while (remaining > 0) {
      if ((remaining & 1) != 0) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append("G");
        sb.append(group);
      }
      remaining >>= 1;
      group++;
    }
    return sb.toString();
  }
}
