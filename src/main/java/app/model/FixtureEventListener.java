package app.model;

import veldenia.ambi.model.Domain;

import app.core.Device;

/**
 * The fixture event listener.
 */
public interface FixtureEventListener
{
    /**
     * Called if an object has been added.
     */
    public default void onDomainAdded(Domain domain) {
    }

    /**
     * Called if an object has been removed.
     */
    public default void onDomainRemoved(Domain domain) {
    }

    /**
     * Called after network has been connected.
     */
    public default void onNetworkConnected(Network network) {
    }

    /**
     * Called if network has been disconnected.
     */
    public default void onNetworkDisconnected(Network network) {
    }

    /**
     * Called after network has been modified.
     */
    public default void onNetworkUpdated(Network network) {
    }

    /**
     * Called after network has been changed.
     */
    public default void onNetworkChanged(Network network) {
    }

    /**
     * Called if network has been lost.
     */
    public default void onNetworkLost(Network network) {
    }

    /**
     * Called after network connection has been opened.
     */
    public default void onNetworkOpened(Network network) {
    }

    /**
     * Called after network has been ready.
     */
    public default void onNetworkReady(Network network) {
    }

    /**
     * Called after network connection has been closed.
     */
    public default void onNetworkClosed(Network network) {
    }

    /**
     * Called if the network state changed.
     */
    public default void onNetworkStateChanged(Network network) {
    }

    /**
     * Called if a network error is occurred.
     */
    public default void onNetworkError(Network network) {
    }

    /**
     * Called after group has been added.
     */
    public default void onGroupAdded(Scene2 group) {
    }

    /**
     * Called after group has been modified.
     */
    public default void onGroupUpdated(Scene2 group) {
    }

    /**
     * Called after group has been changed.
     */
    public default void onGroupChanged(Scene2 group) {
    }

    /**
     * Called after group has been removed.
     */
    public default void onGroupRemoved(Scene2 group) {
    }

    /**
     * Called after scene has been added.
     */
    public default void onSceneAdded(Cell cell) {
    }

    /**
     * Called after scene has been changed.
     */
    public default void onSceneChanged(Cell cell) {
    }

    /**
     * Called after scene has been removed.
     */
    public default void onSceneRemoved(Cell cell) {
    }

    /**
     * Called after regular scene has been changed.
     */
    public default void onRegularSceneChanged(RegularScene regularScene) {
    }

    /**
     * Called after device has been added.
     */
    public default void onDeviceAdded(PhotoGallery device) {
    }

    /**
     * Called after device has been changed.
     */
    public default void onDeviceChanged(PhotoGallery device) {
    }

    /**
     * Called after device has been removed.
     */
    public default void onDeviceRemoved(PhotoGallery device) {
    }

    /**
     * Called after unit has been added.
     */
    public default void onUnitAdded(Unit unit) {
    }

    /**
     * Called after unit has been changed.
     */
    public default void onUnitChanged(Unit unit) {
    }

    /**
     * Called after unit has been modified.
     */
    public default void onUnitUpdated(Unit unit) {
    }

    /**
     * Called after unit has been settings changed.
     */
    public default void onUnitSettingsChanged(Unit unit) {
    }

    /**
     * Called after unit has been removed.
     */
    public default void onUnitRemoved(Unit unit) {
    }

    /**
     * Called after unit has been reset.
     */
    public default void onUnitReset(Unit unit) {
    }

    /**
     * Called after element has changed.
     */
    public default void onControllerChanged(SensorState sensor) {
    }

    /**
     * Called if a network message send failed.
     */
    public default void onMessageFailed(Device message) {
    }

    /**
     * Called after network message has been received.
     */
    public default void onMessageReceived(Device message) {
    }

    /**
     * Called after network message has been send.
     */
    public default void onMessageSent(Device message) {
    }

    /**
     * Called after an element has been added.
     */
    public default void onElementAdded(Control element) {
    }

    /**
     * Called after an element has been changed.
     */
    public default void onElementChanged(Control element) {
    }

    /**
     * Called after an element has been removed.
     */
    public default void onElementRemoved(Control element) {
    }

    /**
     * Called after parameter has been changed.
     */
    public default void onParameterChanged(Parameter2 parameter) {
    }
}
