/*
 * Holds one button's index, raw name and an optional SensorState that turns the name into a
 * display label, which toString prefers over the raw name.
 */
package app.model;

import app.log.format.LogMessages;

public class ButtonConfig {
    public int index;
    public String name;
    public SensorState labels;

    @Override
    public String toString() {
        // Shows the resolved label when labels are set, otherwise the raw name.
        return LogMessages.newBuilder("ButtonConfig(index=")
                .append(index).append(", name=").append(labels == null ? name : getLabel()).append(')').toString();
    }

    public ButtonConfig() {
    }

    public ButtonConfig(int index, String name, SensorState labels) {
        this.index = index;
        this.name = name;
        this.labels = labels;
    }

    /**
     * With labels null this throws NullPointerException, which is why toString checks labels
     * before calling it.
     */
    public String getLabel() {
        return labels.resolve(name);
    }
}
