/*
 * A device action that uploads one firmware block of the UpdateProcess and reacts to the device's
 * reply. onApplied writes a BEGIN packet (tag 2 plus 16 bytes of the block), then FRAGMENT packets
 * (tag 3), then a COMMIT packet (tag 4). accept reads the device's status notification and either
 * moves to the next block, repeats the current one, or fails. A timeout is passed to the update
 * process.
 */
package app.ble.gateway.core;

import app.util.CasaLog;
import app.util.ByteWriter;

import java.io.IOException;

public class SendBlockTask extends DeviceAction
{
    public final UpdateProcess sender;

    @Override
    public boolean accept(DeviceAction action, DeviceEvent event)
    {
        // A write completion on this characteristic wakes any thread waiting on the target's
        // monitor and is not consumed.
        if (action.characteristic == event.characteristic) {
            if (event.action == GattEvent.Event_didWriteValueForCharacteristic) {
                synchronized (action.target) {
                    action.target.notify();
                    return false;
                }
            }
        }

        int[] error_ptr = new int[1];
        if (sender.consumeNotifyValue(action, event, error_ptr)) {
            int error = error_ptr[0];
            // A value one past blockIndex acknowledges the current block, so the index advances
            // and the next block is loaded before BlockSender is posted; a value equal to
            // blockIndex posts BlockSender for the same block.
            if (error == sender.blockIndex + 1) {
                sender.blockIndex++;
                sender.consumeNextBlock();
                sender.device.connector.handler.post(new BlockSender(sender, action));
            } else if (error == sender.blockIndex)  {
                sender.device.connector.handler.post(new BlockSender(sender, action));
            } else {
                // Any other value fails the update; 65533 gets its own log message.
                CasaLog.info(error == 65533 ? sender + "sendBlock accept failure" : sender + "sendBlock accept unknown " + error);
                sender.fail(action);
            }
            return true;
        }
        return false;
    }

    public SendBlockTask(UpdateProcess sender, DeviceConnection target) {
        super(target);
        this.sender = sender;
    }

    @Override
    public void onOperationDone(DeviceAction action) {
        sender.onTimeout(action);
    }

    @Override
    public void onApplied(DeviceAction action)
    {
        DeviceConnection device = action.target;
        // The packet buffer is sized to the MTU and reused for every packet via reset2.
        ByteWriter pkt = new ByteWriter(device.getMtu());
        try {
            pkt.writeByte(2);
            sender.currentBlock.copyTo(pkt, 16);
        }
        catch (IOException e) {
            CasaLog.error(sender + " sendBlock BEGIN " + e, e);
            sender.fail(action);
                // Each failure fails the update, finishes the action and returns, so no later
                // packet is written.
                action.target.finishAction(action, true);
                return;
            }
            if (!action.writePacket(pkt, 1, true)) {
                sender.fail(action);
                action.target.finishAction(action, true);
                CasaLog.info(sender + " sendBlock BEGIN failed");
                return;
            }
            // Write 0..N FRAGMENT packets
            int fragment_index = 0;
            // Each copyTo advances the block, so available() shrinks; with an MTU of 23 a fragment
            // holds 19 bytes, and 45 remaining bytes go out as 19, 19 and 7.
            int fragment_size = action.target.getMtu() - 4;
            for (;;) {
                int n;
                try {
                    n = sender.currentBlock.available();
                    if (n == 0) break;
                    if (n > fragment_size) n = fragment_size;
                    pkt.reset2();
                    pkt.writeByte(3);
                    sender.currentBlock.copyTo(pkt, n);
                }
                catch (IOException e) {
                    CasaLog.error(sender + " sendBlock FRAGMENT creation " + e, e);
                    sender.fail(action);
                    action.target.finishAction(action, true);
                    return;
                }
                if (!action.writePacket(pkt, 1, true)) {
                    sender.fail(action);
                    action.target.finishAction(action, true);
                    CasaLog.info(sender + " sendBlock FRAGMENT " + fragment_index + " failed");
                    return;
                }
                fragment_index++;
            }
            // Write 1 COMMIT packet
            pkt.reset2();
            try
            {
                pkt.writeByte(4);
            }
            catch (IOException e)
            {
                CasaLog.error(sender + " sendBlock COMMIT " + e, e);
                sender.fail(action);
                action.target.finishAction(action, true);
                return;
            }
            if (!action.writePacket(pkt, 1, true)) {
                sender.fail(action);
                action.target.finishAction(action, true);
                CasaLog.info(sender + " sendBlock COMMIT failed");
            }
        }
}
