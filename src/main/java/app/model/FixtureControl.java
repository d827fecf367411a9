/*
 * A named control tied to one unit, with a state model, a lock flag and a count. The setters write
 * a field only when the new value differs, then notify the owning unit if there is one. A name
 * change passes false as the first flag to notifyChanged; model and lock changes pass true.
 * resolveModel and name() prefer data taken from the unit's sensor state and from app resources,
 * and fall back to the stored fields.
 */
package app.model;

import app.util.Utils;
import veldenia.ambi.ui.Casa;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FixtureControl extends UnitGroup {
   public BitState model;
   public int count;
   public String name;
   public boolean locked;
   public Unit fixture;

   public void setName(String name) {
      String currentName = this.name;
      byte[] key = Utils.EMPTY_BYTES;
      if(!Objects.equals(name, currentName)) {
         this.name = name;
         Unit fixture = this.fixture;
         if(fixture != null) {
            fixture.notifyChanged(false, false);
         }
      }

   }

   public void setModel(BitState state) {
      BitState currentModel = this.model;
      byte[] key = Utils.EMPTY_BYTES;
      if(!Objects.equals(state, currentModel)) {
         this.model = state;
         Unit fixture = this.fixture;
         if (fixture != null) {
            fixture.notifyChanged(true, false);
            return;
         }
      }
   }

   public void setLocked(boolean value) {
      if (value != this.locked) {
         this.locked = value;
         Unit fixture = this.fixture;
         if (fixture != null) {
            fixture.notifyChanged(true, false);
            return;
         }
      }
   }

   public BitState resolveModel() {
      Unit fixture = this.fixture;
      if (fixture != null) {
         SensorState sensor = fixture.fixture;
         if (sensor != null) {
            if (sensor.isModelKnown()) {
               BitState fixtureModel = this.model;
               // Builds a new model from the sensor when the stored one is missing or its size
               // differs from sensor.modelId. The result is returned but not stored, so each call
               // rebuilds it.
               if (fixtureModel == null || fixtureModel.size != sensor.modelId) {
                  return sensor.buildModel();
               }
            }
         }
      }

      return this.model;
   }

   public int getCount() {
      return this.count;
   }

   @Override
   public List<Unit> getFixtures() {
      ArrayList<Unit> list = new ArrayList<>();
      // The list holds the fixture even when it is null.
      list.add(this.fixture);
      return list;
   }

   public String name() {
      Unit fixture = this.fixture;
      if (fixture != null) {
         Network network = fixture.network;
         if (network != null) {
            Casa casa = network.domain.casa;
            if (casa != null) {
               // Uses the stored name as a string resource key in the app package. getIdentifier
               // returns 0 when no such resource exists, and that id is passed to resolveText.
               int res = casa.getResources().getIdentifier(this.name, "string", "veldenia.tridonic");
               return this.fixture.resolveText(this.name, res, casa);
            }
         }
      }

      return this.name;
   }
}
