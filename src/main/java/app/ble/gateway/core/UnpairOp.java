/*
 * Unpairs the target by writing command byte 3 to characteristic N and watching for the outcome. A
 * connected device gets the command at once. Otherwise notifications are enabled first, and the
 * command follows when accept sees the descriptor update. Success comes from one of three things:
 * a wasUnpaired event while connected, a nonzero first byte in the decrypted reply while not
 * connected, or tick finding both of the device's network and unit IDs at zero. Results go to the
 * listener if one is set, and on success the target key is cleared as well.
 */
package app.ble.gateway.core;

import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

public class UnpairOp
        extends DeviceAction {
    public final DeviceConnection device;
    public final UnpairListener listener;

    public UnpairOp(DeviceConnection device, DeviceConnection target, UnpairListener listener) {
        super(target);
        this.device = device;
        this.listener = listener;
    }

    @Override
    public void onApplied(DeviceAction req) {
        // The characteristic is stored before either branch, so accept and sendUnpairCommand use
        // the same one.
        req.characteristic =
                req.target.findCharacteristic(BluetoothConnector.N);
        boolean opOk = false;
        // When connected, Starting is reported and the command is sent now. When not connected,
        // the command waits for the descriptor event in accept.
        if (this.device.isConnected()) {
            if (this.listener != null) {
                this.listener.onUnpairState(UnpairState.UnpairStateStarting);
            }
            opOk = sendUnpairCommand(req);
        } else {
            opOk = enableNotifications();
        }
        // The timer starts only when something was sent; tick's success check needs a non-null
        // timer.
        if (opOk) {
            startTimer();
        } else {
            // A failed start finishes the action, reports Failed and cleans up the target.
            req.target.finishAction(req, true);
            if (this.listener != null) {
                this.listener.onUnpairState(UnpairState.UnpairStateFailed);
            }
            req.target.cleanup();
        }
    }

    @Override
    public void onOperationDone(DeviceAction req) {
        if (this.listener != null) {
            this.listener.onUnpairState(UnpairState.UnpairStateFailed);
        }
        req.target.cleanup();
    }

    @Override
    public boolean accept(DeviceAction req, DeviceEvent event) {
        // stt and currentState hold the failure and success states this method reports.
        UnpairState stt = UnpairState.UnpairStateFailed;
        UnpairState currentState = UnpairState.UnpairStateSucceeded;
        // This block runs under the action's monitor, which tick also holds, so the two never
        // complete the action at the same time.
        synchronized (this) {
            // Once the action is completed, or when the characteristic lookup failed, every event
            // is ignored.
            if ((this.completed) || (req.characteristic == null)) {
                return false;
            }
            // Notifications are on, so the command is sent now. If the send fails, the action
            // completes as failed; that failure is the only case here that returns true.
            if ((req.descriptor != null) && (req.descriptor == event.descriptor) && (event.action ==
                    GattEvent.Event_didUpdateNotificationStateForCharacteristic)) {
                boolean start =
                        sendUnpairCommand(req);
                if (!start) {
                    req.completed = true;
                    req.target.cleanup();
                    if (this.listener != null) {
                        this.listener.onUnpairState(stt);
                    }
                }
                return !start;
            }
            // A wasUnpaired event without a characteristic is accepted only while connected, which
            // is the case where the command went out directly.
            if ((event.action == GattEvent.Event_wasUnpaired) &&
                    (event.characteristic == null) && (this.device.isConnected()))
            {
                req.completed = true;
                req.stopTimer();
                if (this.listener != null) {
                    req.target.setKey(null);
                    this.listener.onUnpairState(currentState);
                }
                return true;
            }
            if (event.characteristic != req.characteristic) {
                return false;
            }
            if (event.action ==
                    GattEvent.Event_didWriteValueForCharacteristic) {
                // When not connected, Starting is reported at the write confirmation; in the
                // connected case it was reported before sending.
                if ((this.listener != null) && (!this.device.isConnected())) {
                    this.listener.onUnpairState(
                            UnpairState.UnpairStateStarting);
                }
                return false;
            }
            // When not connected, the reply arrives as a notification and its decrypted first byte
            // decides. Null, an empty reply or {0} means failure, while {1} means success.
            if ((event.action ==
                    GattEvent.Event_didChangedValueForCharacteristic) &&
                    (!this.device.isConnected())) {
                req.completed = true;
                req.stopTimer();
                byte[] response =
                        req.target.decryptData(req.characteristic.getValue());
                if ((response == null) || (response.length <= 0) ||
                        (response[0] == 0)) {
                    if (this.listener != null) {
                        this.listener.onUnpairState(stt);
                    }
                } else if (this.listener != null) {
                    req.target.setKey(null);
                    this.listener.onUnpairState(currentState);
                }
                req.target.cleanup();
                return true;
            }
            return false;
        }
    }

    /**
     * Builds a command packet carrying byte 3 and writes it to the request's characteristic under
     * the target's lock. It returns false if the byte cannot be added or the write fails.
     */
    public final boolean sendUnpairCommand(DeviceAction request) {
        CommandPacket packet = new CommandPacket(
                request.target,
                AuthType.AuthTypeNone,
                2,
                true,
                6);
        try {
            packet.writeByte(3);
        } catch (Exception localException) {
            return false;
        }
        int mtu = 0;
        synchronized (request.target) {
            // MTU 0 is used when the target is not connected.
            return packet.writePacket(
                    request.characteristic,
                    2,
                    request.target.isConnected() ?
                            request.target.getMtu() :
                            mtu);
        }
    }

    @Override
    synchronized public void tick() {
        // A lost gatt ends the action as failed before the success check runs.
        if (this.target.gatt == null) {
            this.completed = true;
            this.target.finishAction(this, true);
            if (this.listener != null) {
                this.listener.onUnpairState(UnpairState.UnpairStateFailed);
            }
            return;
        }
        // This is the same zero-ID success check as UnpairKeyOp.tick, but it reports through the
        // listener.
        if ((this.timer != null) && (!this.completed) && (this.device.networkId == 0L) &&
                (this.device.unitId == 0)) {
            this.completed = true;
            if (this.listener != null) {
                this.target.setKey(null);
                this.listener.onUnpairState(UnpairState.UnpairStateSucceeded);
            }
            this.target.cleanup();
            this.target.finishAction(this, true);
        }
    }
}
