package app.dali;

import app.log.format.LogMessages;
import app.model.Attributes;
import app.model.FixtureOwner;
import app.model.Unit;
import app.util.CasaLog;

import java.util.Locale;

final class EnergyReadTask implements Runnable {
	private final EnergyMeterUnit counter;
	private final DaliDevice unit;
	private final DaliDeviceReader device;

	EnergyReadTask( EnergyMeterUnit counter, DaliDevice unit, DaliDeviceReader device ) {
		this.counter = counter;
		this.unit = unit;
		this.device = device;
	}

	@Override
	public void run() {
		final EnergyMeterUnit counter = this.counter;
		final DaliDevice unit = this.unit;
		final DaliDeviceReader device = this.device;

		// Nothing is counted while the reader is inactive; errorCount is not touched.
		if( !device.active ) {
			CasaLog.info( "MT_ENERGY: reading failed: " + unit + " / " + unit.getUnit() );
			return;
		}

		counter.errorCount ++;
		final long ts = System.currentTimeMillis();
		final double power = unit.getDouble( "output_power" );
		final double energy = unit.getDouble( "energy_total" );
		// Out-of-range readings are dropped, NaN included since comparisons with it are false;
		// errorCount still rises, so it counts reads, not accepted values.
		if( 0 <= power && power < 100000 ) counter.power += power;
		if( 0 <= energy && energy < 1E8 ) counter.energy += energy;
		// Logs the previous energy_ts before it is overwritten below.
		CasaLog.info( LogMessages.newBuilder( "MT_ENERGY: ts = " ).append(Attributes.formatTimestamp( ts ))
			.append(" (last time was ").append(unit.getTimeString( "energy_ts" )).append(')').toString() );
		CasaLog.info( String.format( Locale.US, "MT_ENERGY: Power = %.3f W on %s", power, unit ) );
		// Example: 2500 becomes 2.500.
		CasaLog.info( String.format( Locale.US, "MT_ENERGY: Energy = %.3f kW on %s", energy / (1000), unit ) );
		unit.set( ts, "energy_ts" );
		// update fixture unit
		FixtureOwner unitTyped;
		Unit fixtureUnit = unit.getUnit();
		if( fixtureUnit != null )
			unitTyped = fixtureUnit.getFixtureOwner();
		else
			unitTyped = null;
		if( unitTyped != null )
			unitTyped.refresh( true, true );
	}
}
