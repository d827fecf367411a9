/*
 * Scans each DALI unit accepted by checkBus by starting a DaliReadOperation on its bus and
 * receiving that operation's callbacks as DeviceListener. processBus starts the read and sets the
 * state to MPS_Async. The memory and property callbacks count progress, and readerFinished ends
 * the unit: onEvent reports a clean end and onDeviceAdded an unclean one. On a clean scan with
 * devices found, the bus is stamped with the scan time and the fixture owner is saved.
 * onScanComplete then calls finish and logs every device when anything was found.
 */
package app.dali;

import app.log.format.LogMessages;
import app.model.SensorState;
import app.model.FixtureOwner;
import app.model.Network;
import app.model.Measurement;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FullScanTask extends ScanProcess implements DeviceListener {

  /**
   * Start of the current bus scan, used for the elapsed seconds in the log.
   */
  public long startTime;

  /**
   * Devices with a serial found on the current bus; processBus resets it.
   */
  public int devicesFound;

  /**
   * Units finished so far in the whole scan; never reset here.
   */
  public int processedUnits;

  public DaliReadOperation readOperation;

  public FullScanTask(Network installation) {
    super(installation);
    this.name = LogMessages.newBuilder("MT_FULL_SCAN_").append(installation != null ? installation.id : "").toString();
  }

  public final void readerFinished(boolean clean) {
    Measurement measurement;
    if (!clean) {
      CasaLog.info(this + " readerFinished: unexpected: clean false");
    }
    if (this.unit == null) {
      CasaLog.info(this + " readerFinished: unexpected: m_unit == null");
    }
    // The scan time is recorded and the owner saved only after a clean read that found at least
    // one device.
    if (clean && this.devicesFound > 0 && this.unit != null && (measurement = this.unit.getBus()) != null) {
      long currentTimeMillis = System.currentTimeMillis();
      measurement.set(currentTimeMillis, "_scan_ts");
      measurement.set(Measurement.formatTimestamp(currentTimeMillis), "_scan_time");
      FixtureOwner owner = this.unit.getFixtureOwner();
      if (owner != null) {
        owner.save();
      }
      CasaLog.info(LogMessages.newBuilder("\nFOUND DEVICES: ").append(measurement.toJson()).toString());
    }
    // Undoes the MPS_Async state set by processBus now that this unit's read is over.
    if (this.state == ProcessState.MPS_Async) {
      this.state = ProcessState.MPS_Running;
    }
    this.processedUnits++;
    Locale locale = Locale.US;
    Object[] args = new Object[10];
    args[0] = this.name;
    args[1] = Integer.valueOf(this.unit != null ? this.unit.id : 0);
    args[2] = this.processedUnits;
    args[3] = Integer.valueOf(this.units != null ? this.units.size() : 0);
    args[4] = this.scannedBuses;
    args[5] = Double.valueOf((System.currentTimeMillis() - this.startTime) / 1000.0d);
    args[6] = Boolean.valueOf(clean);
    args[7] = Integer.valueOf(this.devicesFound);
    args[8] = (this.unit == null || this.unit.getBus() == null) ? 0 : this.unit.getBus().getStatus();
    args[9] = this.updatedDevices;
    CasaLog.info(String.format(locale, "%s: FINISHED unit @%d (%d of %d): #%d scanned in %.1fs [status:%s]; %d found [%d] devices (total %d)", args));
    if (this.readOperation != null) {
      // Detaches the finished operation from this task before dropping it.
      this.readOperation.listener = null;
      this.readOperation = null;
    }
  }

  @Override
  public void onDeviceAdded(DaliDevice device) {
    // A device added during the read is treated as an unclean end of the read.
    readerFinished(false);
  }

  @Override
  public void onDeviceRemoved(DaliDevice device) {
  }

  @Override
  public void onEvent(Object event) {
    readerFinished(true);
  }

  @Override
  public void onMemoryRead(DaliDevice device, int bank, byte[] data) {
    CasaLog.info(this.name + ": unit " + (this.unit != null ? this.unit.id : 0) + ": MB #" + bank + " = " + Utils.toHex(data));
    this.pendingCount++;
    // A bank 0 read with a nonzero serial counts as a found device. errorCount is raised with it,
    // and onScanComplete checks errorCount before the listing.
    device.storeMemBank(bank, data);
    if (bank == 0 && device.getSerial() != 0) {
      this.devicesFound++;
      this.updatedDevices++;
      this.errorCount++;
    }
  }

  @Override
  public void setPropertyWithUnit(DaliDevice device, String key, Object value, String label) {
    CasaLog.info(this.name + ": unit " + (this.unit != null ? this.unit.id : 0) + ": set " + key + " = " + value + " ['" + label + "']");
    this.pendingCount++;
  }

  @Override // app.dali.ScanProcess
  public void stop() {
    // The running read is aborted and detached before the base class stops.
    if (this.readOperation != null) {
      this.readOperation.abort();
      this.readOperation.listener = null;
      this.readOperation = null;
    }
    super.stop();
  }

  @Override // app.dali.ScanProcess
  public void onScanComplete() {
    finish();
    // finish() always runs; the verbose listing is skipped when the scan changed nothing.
    if (this.errorCount == 0) {
      return;
    }
    if (CasaLog.enabled && this.units != null) {
      CasaLog.info(this + " FINISHED:");
      int index = 0;
      for (Unit unit : this.units) {
        if (unit != null) {
          CasaLog.info(String.format(Locale.US, "  #%-3d ID=%-3d '%s' F#%d [%s]\n", Integer.valueOf(index), Integer.valueOf(unit.id), unit.name(), Integer.valueOf(unit.fixture.id), unit.fixture.fixture));
          DaliBus daliBus = unit.getBus();
          if (daliBus != null) {
            for (DaliDevice device : (ArrayList<DaliDevice>) (ArrayList) daliBus.getDeviceList()) {
              if (device != null) {
                CasaLog.info(String.format(Locale.US, "      %s: %s \tGTIN=%s \tSERIAL=%s \tDT=%s", device.getShortAddress(), device.getModelName(), device.getGtinString(), device.getSerialString(), device.getDeviceTypes()));
              }
            }
          }
        }
        index++;
        CasaLog.info("\n");
      }
      CasaLog.info("-----------------------------------------------\n");
    }
  }

  @Override
  public void setProperty(DaliDevice device, String key, Object value) {
    CasaLog.info(this.name + ": unit " + (this.unit != null ? this.unit.id : 0) + ": set " + key + " = " + value);
    this.pendingCount++;
  }

  @Override // app.dali.ScanProcess
  public void execute() {
    super.execute();
    List<Unit> units = this.units;
    // After super.execute, an empty or missing unit list ends the method without logging.
    if (units == null || units.isEmpty()) {
      return;
    }
    CasaLog.info(this + " execute:");
    int index = 0;
    for (Unit unit : this.units) {
      int next = index + 1;
      CasaLog.info(String.format(Locale.US, "  #%-4d%3d %-20s %s", Integer.valueOf(index), Integer.valueOf(unit.id), unit.name(), unit));
      index = next;
    }
    CasaLog.info("-----------------------------------------------\n");
  }

  @Override
  public void onUnitDone(Unit unit) {
    // Switches to MPS_Async only while a read is still in progress.
    if (this.readOperation != null && this.state == ProcessState.MPS_Running) {
      this.state = ProcessState.MPS_Async;
    }
  }

  @Override // app.dali.ScanProcess
  public void processBus(DaliBus daliBus) {
    if (daliBus == null) {
      return;
    }
    CasaLog.info(this.name + ": processBus " + daliBus);
    // Any earlier read is aborted before it is replaced, so only one operation reports to this
    // task.
    if (this.readOperation != null) {
      this.readOperation.abort();
    }
    this.startTime = System.currentTimeMillis();
    this.unit = daliBus.host.unit;
    this.devicesFound = 0;
    this.readOperation = new DaliReadOperation(daliBus);
    // The listener is set before start so that early callbacks are not lost.
    this.readOperation.listener = this;
    // Every address is read, past gaps and failed reads.
    this.readOperation.busy = true;
    // Up to 7 retries per status request.
    this.readOperation.bankRetries = 7;
    this.readOperation.start(daliBus);
    this.state = ProcessState.MPS_Async;
    CasaLog.info(this.name + ": START unit " + this.unit);
  }

  @Override // app.dali.ScanProcess
  public ProcessState checkBus(Unit unit, DaliBus daliBus) {
    // Only online units with a bus and a fixture type starting with "DALI" are scanned. Types
    // starting with "DALI/BC/Dim" are skipped, and every skip is logged and returns MPS_Idle.
    ProcessState processState = ProcessState.MPS_Idle;
    if (unit == null || !unit.online) {
      CasaLog.info("Skip (no unit / offline) " + unit);
      return processState;
    }
    if (daliBus == null) {
      CasaLog.info("Skip (no DALI bus) " + unit);
      return processState;
    }
    SensorState controlStrings = unit.fixture;
    String type = controlStrings != null ? controlStrings.fixture : null;
    if (type != null && type.startsWith("DALI")) {
      if (!type.startsWith("DALI/BC/Dim")) {
        return ProcessState.MPS_Async;
      }
      CasaLog.info("Skip (BC/Dim) " + unit);
      return processState;
    }
    CasaLog.info("Skip non-DALI fixture: @" + unit.id + ", " + type + " - #" + (controlStrings != null ? Integer.valueOf(controlStrings.id) : "-") + ", '" + (controlStrings != null ? controlStrings.name : "-") + '\'');
    return processState;
  }
}
