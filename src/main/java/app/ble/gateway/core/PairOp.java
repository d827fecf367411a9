/*
 * Pairs a unit through one exchange on the pairing characteristic. onApplied enables notifications
 * there; the confirming descriptor event makes accept send command 1; the changed-value event then
 * carries the encrypted answer. A non-zero first byte gives the connection the network's
 * identifier and the unit id. Both outcomes end in cleanup and a callback. Every failure path goes
 * through fail(), which finishes the action and reports false through onOperationDone. accept
 * locks on this so that the completed flag and the reply handling are seen consistently.
 */
package app.ble.gateway.core;

import app.model.KeyStore;
import app.model.Network;
import app.util.CasaLog;
import veldenia.ambi.gateway.bluetooth.BluetoothConnector;

/**
 * Pairs an unpaired unit into a network, the mirror image of UnpairOp: once notifications on the
 * pairing characteristic are on, command 1 gives the unit the network's identifier, its unit id
 * and the network's key store (with the default keys of the network type). The unit answers on
 * that characteristic; a first byte other than 0 means it is a member now.
 */
public class PairOp extends DeviceAction {
    public final Network network;
    public final int unitId;

    public PairOp(DeviceConnection target, Network network, int unitId) {
        super(target);
        this.network = network;
        this.unitId = unitId;
    }

    @Override
    public void onApplied(DeviceAction req) {
        characteristic = target.findCharacteristic(BluetoothConnector.PAIRING_CHARACTERISTIC);
        // Without notifications no answer can arrive, so the action fails at once.
        if (!enableNotifications()) {
            fail();
        }
    }

    @Override
    public boolean accept(DeviceAction req, DeviceEvent event) {
        synchronized (this) {
            // Once the action is completed, or when it has no characteristic, every later event is
            // left for others.
            if (completed || characteristic == null) {
                return false;
            }
            // The descriptor confirmation is the cue to send the command. Returning false keeps
            // the action waiting for the answer.
            if (descriptor != null && descriptor == event.descriptor
                    && event.action == GattEvent.Event_didUpdateNotificationStateForCharacteristic) {
                if (!sendPairCommand()) {
                    // completed is set before fail so that a late answer is dropped by the check
                    // above.
                    completed = true;
                    fail();
                    return true;
                }
                return false;
            }
            if (event.characteristic != characteristic || event.action != GattEvent.Event_didChangedValueForCharacteristic) {
                return false;
            }
            completed = true;
            // A null or empty decrypted answer counts as not paired.
            byte[] response = target.decryptData(characteristic.getValue());
            boolean paired = response != null && response.length > 0 && response[0] != 0;
            CasaLog.info(target + " paired " + paired + " into " + network + " as " + unitId);
            if (paired) {
                target.networkId = network.identifier;
                target.setUnitId(unitId);
            }
            // Cleanup runs whether pairing succeeded or not, and before the callback.
            target.cleanup();
            if (callbackHandle != null) {
                callbackHandle.onResult(paired);
            }
            return true;
        }
    }

    @Override
    public void onOperationDone(DeviceAction req) {
        if (callbackHandle != null) {
            callbackHandle.onResult(false);
        }
        target.cleanup();
    }

    public final void fail() {
        target.finishAction(this, true);
        onOperationDone(this);
    }

    public final boolean sendPairCommand() {
        KeyStore keys = network.keyStore;
        // The key store is matched to the network type before it is serialised, and it is attached
        // again when that changed it.
        keys.updateNetworkType(network.networkType);
        if (keys.changed) {
            keys.attach();
        }
        CommandPacket packet = new CommandPacket(target, AuthType.AuthTypeNone, 2, true, 6);
        try {
            packet.writeByte(1);
            // The identifier is split at bit 32: identifier >> 32 goes to writeShort and the low
            // 32 bits go to writeInt. For 0x123456789ABC that is 0x1234 followed by 0x56789ABC.
            packet.writeShort((int) (network.identifier >> 32));
            packet.writeInt((int) network.identifier);
            packet.writeByte(unitId);
            packet.write(keys.toBytes());
        } catch (Exception e) {
            CasaLog.error(this + " pair: " + e, e);
            return false;
        }
        synchronized (target) {
            return packet.writePacket(characteristic, 2, target.getMtu());
        }
    }
}
