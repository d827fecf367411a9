/*
 * Scan process that visits DALI devices with energy counters and writes the collected power and
 * energy onto the unit's fixture energy log. checkBus zeroes both totals before each bus check,
 * processDevice picks a device type and queues work on the device's reader, leaving the process in
 * MPS_Async, and onUnitDone writes the results once the unit is done. errorCount is read here as
 * the number of updates received, and nothing is written when it is 0.
 */
package app.dali;

import app.model.Attributes;
import app.model.EnergyLog;
import app.model.FixtureControls;
import app.model.FixtureOwner;
import app.model.Network;
import app.model.Unit;
import app.util.CasaLog;

public class EnergyMeterUnit extends ScanProcess {
	
	/**
	 * Values collected during the current unit's scan; onUnitDone copies them into the fixture's
	 * energy log.
	 */
	public double energy;
	public double power;
	
	public EnergyMeterUnit(Network n) {
		super(n);
		StringBuilder sb = new StringBuilder(
				"MT_ENERGY_");
		sb.append(n != null ? n.name : "");
		name = sb.toString();
	}

	@Override
	public void onUnitDone(Unit unit) {
		CasaLog.info(
                new StringBuilder("MT_ENERGY: Unit processed, ").append(errorCount).append(
				" updates: power=").append(this.power).append(
				" energy=").append(this.energy).toString());
		if (unit == null) {
			return;
		}

		// update meter, if there was anything to update
		FixtureOwner fix = unit.getFixtureOwner();
    	// Writes only if some update arrived and the fixture's details are active.
    	if ((errorCount > 0) && (fix != null) && fix.details.isActive()) {
			FixtureOwner fix2 = unit.getFixtureOwner();
			FixtureControls controls;
			Attributes energy;
			if (fix2 != null && (controls = fix2.details) != null) {
				// The energy log is created on first use so that later runs write into the same
				// object.
				if (controls.energy == null) {
					controls.energy = new EnergyLog("energy");
				}
				energy = controls.energy;
			} else {
				energy = null;
			}
			energy.set(this.power, "output_power");
			// With a stored total of 5,000,000, a new value of 4,500,000 leaves it unchanged,
			// while 6,000,000 or 3,000,000 is written, the latter because it lies more than 1E06
			// below.
			double total = energy.getDouble("energy_total");
			// keep the stored total when the new value is only slightly below it
			if (!(this.energy < total) || !(this.energy > total - 1E06)) {
				energy.set(this.energy, "energy_total");
			}
			energy.changedTime = System.currentTimeMillis();
    		// Marks the update time before refreshing so listeners see the new values as changed.
    		fix.refresh(false, true);
    	}
    }
	
    @Override
    public boolean processDevice(DaliDevice device) {
    	if (device == null) {
    		return false;
    	}
    	String type;
    	// Checked in this order, so a device matching more than one type is handled as the first
    	// match.
    	if (device.hasDeviceType("SR")) {
    		type = "SR";
    	} else if (device.hasDeviceType("51")) {
			type = "DT51";
		} else if (device.hasDeviceType("DEXAL")) {
			type = "DEXAL";
		} else {
			type = null;
		}
    	if (type == null) {
    		CasaLog.info(new StringBuilder(
    				"processDevice: skip (no energy counters) ").append(device).toString());
    		return false;
    	}
    	
        DaliDeviceReader io = device.createController();
    	if (io != null) {
    		CasaLog.info(
    				new StringBuilder("MT_ENERGY: process ").append(device.getSerialName()).append(
    						" (").append(type).append(')').toString());
    		io.clearCallbacks(null);
    		io.resetCallbacks(null);
    		// queue the energy read on the device's reader
    		io.unsupportedCallback(new EnergyReadTask(this, device, io));
    		state = ProcessState.MPS_Async;
    		return true;
    	}
		CasaLog.info(
                new StringBuilder("processDevice: failed to create DALIDeviceReader on ").append(
				device).toString());
        return false;
    }
    
	@Override
	public void onScanComplete() {
		finish();
	}

	@Override
	public ProcessState checkBus(Unit unit, DaliBus controller) {
		// Both totals are zeroed before each bus check, so values never carry over from one unit
		// to the next.
		this.energy = this.power = 0;
		return super.checkBus(unit, controller);
	}
    	
}
