/*
 * Holds a unit's DALI gateway settings and converts them to and from JSON. The option bit field is
 * the stored form: toJson writes only controlPriority, controlSet and options, and fromJson
 * rebuilds the autoAddressing, autoGrouping and numbered flag fields from those bits. The setters
 * keep the booleans and their bits in step, and call setChanged(true) only when a value really
 * changes. getControlSet resolves the stored scene id through the owning unit's network, and
 * controlPriorityParameter builds a localized menu descriptor for choosing the priority.
 */
package app.dali;

import veldenia.ambi.ui.Casa;
import veldenia.tridonic.R;

import app.model.Attributes;
import app.model.ControlPriority;
import app.model.FixtureOwner;
import app.model.Network;
import app.model.RegularScene;
import app.model.Scene2;
import app.model.Unit;
import app.util.CasaLog;
import app.util.Utils;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * DALI gateway settings of a unit: control priority, control set and an option bit field.
 */
public class DaliGateway extends Attributes {

	/**
	 * Option bits: 0 auto addressing, 1 auto grouping, 3/4/6 further flags.
	 */
	public int options;
	/**
	 * Owner whose unit gives the network for getControlSet and the id and name for toString; it
	 * may have no unit, which is the "detached" case.
	 */
	public final FixtureOwner unit;
	public ControlPriority controlPriority;
	public boolean autoAddressing;
	public boolean autoGrouping;
    public int controlSet;
    
    

	public boolean isFlagSix() {
		return flagSix;
	}
	public boolean flagSix;
	
	public boolean isFlagThree() {
		return flagThree;
	}
	public boolean flagThree;

	public boolean isFlagFour() {
		return flagFour;
	}
	public boolean flagFour;
	

	
	/**
	 * Starts with the priority undefined and control set 0; getControlPriority still reports
	 * manual until a real priority is set or loaded.
	 */
	public DaliGateway(FixtureOwner fixtureOwner) {
		super("DALIGW");
		unit = fixtureOwner;
		controlSet = 0;
		controlPriority = ControlPriority.ControlPriorityUndefined;
	}
	
	public void setControlPriority(ControlPriority p) {
		// Undefined or any priority above 15 is stored as manual, so controlPriority never holds
		// an undefined value after this call.
		if ((p == ControlPriority.ControlPriorityUndefined) || (p.priority > 15)) {
			p = ControlPriority.ControlPriorityManual;
		}
		if (controlPriority != p) {
			controlPriority = p;
			setChanged(true);
		}
	}
    
	/**
	 * @param s is set to null to disable control set
	 */
	public void setControlSet(RegularScene s) {
		// A null scene stores 0, which is the value that means no control set.
		int no = (s != null) ? s.sceneId : 0;
		if (no != controlSet) {
			controlSet = no;
			setChanged(true);
		}
	}
	
	@Override
	public JSONObject toJson() {
    	JSONObject o = new JSONObject();
    	try {
	        o.put("controlPriority", controlPriority.priority);
	        o.put("controlSet", controlSet);
			o.put("options", options);
    	} catch (JSONException e) {
    		CasaLog.error(this + " export: " + e, e);
    	}
		return o;
	}
	
	@Override
    public void fromJson(JSONObject o) {
		if (o == null) {
			controlPriority = ControlPriority.ControlPriorityManual;
			autoAddressing = autoGrouping = false;
			controlSet = 0;
			options = 0;
		} else {
			// Without an "options" key, the old single boolean keys are read so the fallback below
			// can turn them into bits.
			controlPriority = ControlPriority.fromValue(o.optInt("controlPriority", 3));
			autoAddressing = o.optBoolean("autoAddressing", false);
			autoGrouping = o.optBoolean("autoGrouping", false);
			controlSet = o.optInt("controlSet", 0);
			options = o.optInt("options", 0);
		}
		// no options stored: build them from the single flags plus default bits 2..4
		if (options == 0) {
			// A stored options value of 0 is treated like a missing one; with both booleans false
			// this gives bits 2, 3 and 4, so options becomes 28 and flagThree and flagFour come
			// out true.
			setOptionBit(0, autoAddressing);
			setOptionBit(1, autoGrouping);
			setOptionBit(2, true);
			setOptionBit(3, true);
			setOptionBit(4, true);
		}
		// Every boolean is re-read from the bits here, so bits loaded from JSON win over the old
		// boolean keys.
		this.autoAddressing = (options & 1) != 0;
		this.autoGrouping = (options & 2) != 0;
		this.flagThree = (options & 8) != 0;
		this.flagFour = (options & 0x10) != 0;
		this.flagSix = (options & 0x40) != 0;
        // Loading counts as the saved state, so the object is marked unchanged even though fields
        // were overwritten.
        setChanged(false);
    }

	public final void setOptionBit(int b, boolean v) {
		// Clears bit b, then ORs in the new value; for example options 5 (binary 101) with b=1 and
		// v=true gives 7 (binary 111).
		options = (options & ~(1<<b)) | ((v ? 1 : 0)<<b);
	}

	public void setAutoAddressing(boolean b) {
		if (autoAddressing != b) {
			autoAddressing = b;
			setOptionBit(0, b);
			setChanged(true);
		}
	}

	public void setAutoGrouping(boolean b) {
		if (autoGrouping != b) {
			autoGrouping = b;
			setOptionBit(1, b);
			setChanged(true);
		}
	}

	public ControlPriority getControlPriority() {
		// Also covers a null field, which can happen only by direct assignment since the
		// constructor and fromJson both set it.
		return ((controlPriority != null) && (controlPriority != ControlPriority.ControlPriorityUndefined)) ? controlPriority : 
				ControlPriority.ControlPriorityManual;
	}

	public final boolean getOption(int bit) {
		return (options & (1<<bit)) != 0;
	}

	public RegularScene getControlSet() {
		Unit u = unit.unit;
		Network network = u != null ? u.network : null;
		// Returns null when the unit, network or scene is missing, or when the id is found but
		// names a scene that is not a RegularScene.
		Scene2 scene = network != null ? network.findSceneById(controlSet) : null;
		return (scene instanceof RegularScene) ? (RegularScene)scene : null;
	}
	
	public final JSONObject menuItem(String label, int data) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("label", label);
		o.put("data", data);
		return o;
	}
	/**
	 * On a JSONException the error is logged and the partly filled object is still returned.
	 */
	public JSONObject controlPriorityParameter(Casa casa) {
		JSONObject o = new JSONObject();
    	try {
			o.put("name", Utils.getString(casa,R.string.gateway_control_priority));
	    	o.put("valueType", 0);
	    	o.put("direction", 0);
	    	o.put("style", "hidden-value");
	    	o.put("length", 8);
	    	JSONArray na = new JSONArray();
	    	// Each menu entry pairs a localized label with the priority number the gateway stores.
	    	na.put(menuItem(Utils.getString(casa,R.string.gateway_priority_high), 2));
	    	na.put(menuItem(Utils.getString(casa,R.string.gateway_priority_manual), 3));
	    	na.put(menuItem(Utils.getString(casa,R.string.gateway_priority_automation_max), 14));
	    	na.put(menuItem(Utils.getString(casa,R.string.gateway_priority_automation_min), 4));
	    	o.put("options", na);
    	} catch(JSONException e) {
    		CasaLog.error(this + " controlPriorityParameter: " + e, e);
    	}
        return o;
    }

	public String toString() {
		final Unit u = this.unit.unit;
		if (u == null) {
			return "DALIGateway (detached)";
		} else {
			return String.format(Locale.US, "DALIGateway @%d (%s)\"", u.id, u.name());
		}
	}

}
