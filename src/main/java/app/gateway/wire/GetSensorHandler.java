/*
 * Handles getSensor: finds the unit and its fixture sensor for the payload's tag and passes both
 * to the network gateway's setSensorControl.
 */
package app.gateway.wire;

import app.model.FixtureControl2;
import app.model.SensorControl;
import app.model.Unit;

public final class GetSensorHandler implements BackendGateway.Handler2 {

	public final BackendGateway gateway;

	@Override
	public final void handle(Message2 message) {
		Unit unit = message.getUnit(this.gateway.network);
		if (unit != null) {
			int tag = message.payload.optInt("tag");
			FixtureControl2 fixtureControl = unit.fixture.getSensor(tag);
			if (fixtureControl != null) {
				// The control is cast to SensorControl, so getSensor has to return that subtype
				// for any tag it resolves.
				unit.network.gateway.setSensorControl((SensorControl) fixtureControl, unit);
			}
		}
	}

	public GetSensorHandler(BackendGateway gateway) {
		this.gateway = gateway;
	}
}
