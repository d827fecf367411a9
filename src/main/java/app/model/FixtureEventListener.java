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
    public void onDomainAdded(Domain domain);

    /**
     * Called if an object has been removed.
     */
    public void onDomainRemoved(Domain domain);

    /**
     * Called after network has been connected.
     */
    public void onNetworkConnected(Network network);

    /**
     * Called if network has been disconnected.
     */
    public void onNetworkDisconnected(Network network);

    /**
     * Called after network has been modified.
     */
    public void onNetworkUpdated(Network network);

    /**
     * Called if network has been lost.
     */
    public void onNetworkLost(Network network);

    /**
     * Called after network connection has been opened.
     */
    public void onNetworkOpened(Network network);

    /**
     * Called after network has been ready.
     */
    public void onNetworkReady(Network network);

    /**
     * Called after network connection has been closed.
     */
    public void onNetworkClosed(Network network);

    /**
     * Called if the network state changed.
     */
    public void onNetworkStateChanged(Network network);

    /**
     * Called if a network error is occurred.
     */
    public void onNetworkError(Network network);

    /**
     * Called after group has been added.
     */
    public void onGroupAdded(Scene2 group);

    /**
     * Called after group has been modified.
     */
    public void onGroupUpdated(Scene2 group);

    /**
     * Called after group has been changed.
     */
    public void onGroupChanged(Scene2 group);

    /**
     * Called after group has been removed.
     */
    public void onGroupRemoved(Scene2 group);

    /**
     * Called after scene has been added.
     */
    public void onSceneAdded(Cell cell);

    /**
     * Called after scene has been changed.
     */
    public void onSceneChanged(Cell cell);

    /**
     * Called after scene has been removed.
     */
    public void onSceneRemoved(Cell cell);

    /**
     * Called after regular scene has been changed.
     */
    public void onRegularSceneChanged(RegularScene regularScene);

    /**
     * Called after device has been added.
     */
    public void onDeviceAdded(PhotoGallery device);

    /**
     * Called after device has been changed.
     */
    public void onDeviceChanged(PhotoGallery device);

    /**
     * Called after device has been removed.
     */
    public void onDeviceRemoved(PhotoGallery device);

    /**
     * Called after unit has been added.
     */
    public void onUnitAdded(Unit unit);

    /**
     * Called after unit has been changed.
     */
    public void onUnitChanged(Unit unit);

    /**
     * Called after unit has been modified.
     */
    public void onUnitUpdated(Unit unit);

    /**
     * Called after unit has been settings changed.
     */
    public void onUnitSettingsChanged(Unit unit);

    /**
     * Called after unit has been removed.
     */
    public void onUnitRemoved(Unit unit);

    /**
     * Called after unit has been reset.
     */
    public void onUnitReset(Unit unit);

    /**
     * Called after element has changed.
     */
    public void onControllerChanged(SensorState sensor);

    /**
     * Called if a network message send failed.
     */
    public void onMessageFailed(Device message);

    /**
     * Called after network message has been received.
     */
    public void onMessageReceived(Device message);

    /**
     * Called after network message has been send.
     */
    public void onMessageSent(Device message);

    /**
     * Called after an element has been added.
     */
    public void onElementAdded(Control element);

    /**
     * Called after an element has been changed.
     */
    public void onElementChanged(Control element);

    /**
     * Called after an element has been removed.
     */
    public void onElementRemoved(Control element);

    /**
     * Called after parameter has been changed.
     */
    public void onParameterChanged(Parameter2 parameter);
}
