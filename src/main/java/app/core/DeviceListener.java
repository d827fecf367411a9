/*
 * Callback contract between a gateway and the parties that drive devices. It covers lifecycle
 * events (start, stop, connect, disconnect, pause, resume), control commands addressed to a Cell,
 * Unit or Scene2, an online query, batches of pending updates, and a way to report the units a
 * listener knows about. DeviceListenerAdapter supplies defaults, and Gateway forwards each call to
 * its registered listeners.
 */
package app.core;

import app.model.Cell;
import app.model.Scene2;
import app.model.Unit;

import java.util.List;

public interface DeviceListener {
    void onStart();

    void onStop();

    void onConnect();

    void onDisconnect();

    void onPause();

    boolean isOnline();

    void onResume();

    void updateUnit(Unit unit);

    void refreshUnit(Unit unit);

    void setDimmer(float level, Cell cell);

    void setVertical(float value, Cell cell);

    void setTemperature(int temperature, Cell cell);

    void setHue(float hue, Cell cell);

    void setColor(float hue, float saturation, float level, Unit unit);

    void setPanTilt(float pan, float tilt, Cell cell);

    void toggle(Cell cell);

    void setMode(int mode, Cell cell);

    void setPreset(int preset, Cell cell);

    void setSceneLevel(float level, Scene2 scene);

    void setWhite(float level, Cell cell);

    void setWhiteColorBalance(float level, Cell cell);

    void setPhysicalLevel(float level, float min, float max, Unit unit);

    void clearOverheatStatus(Unit unit);

    void restoreLastLevel(Cell cell);

    void restoreLastState(Unit unit);

    void switchOff(Cell cell);

    /**
     * Receives a batch of per-unit updates, such as the list Gateway drains from its queue when a
     * flush runs.
     */
    void applyUpdates(List<DeviceListenerAdapter.PendingUpdate> updates);

    /**
     * Reports the units this listener knows about; Gateway merges these lists across listeners.
     */
    List<Unit> collectUnits();
}
