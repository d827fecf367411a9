/*
 * Advances a firmware upload by one step for an UpdateProcess. When the process is running and has
 * no current block, it queues a CommitTask on the handler action's connection. Otherwise it
 * rewinds the current block, reports upload progress and queues a SendBlockTask. Both new tasks
 * copy the handler's characteristic and redirect flag and get a 20000 timeout. Nothing is queued
 * once the process has stopped running.
 */
package app.ble.gateway.core;

import app.util.CasaLog;

import java.io.DataInputStream;
import java.io.IOException;

public final class BlockSender implements Runnable {
    public final UpdateProcess controller;
    public final DeviceAction handler;

    public final void run() {
        UpdateProcess process = this.controller;
        DeviceAction action = this.handler;
        boolean running = process.running;
        if (running) {
            DataInputStream block = process.currentBlock;
            if (block == null) {
                if (running) {
                    DeviceConnection target = action.target;
                    DeviceAction commit = new CommitTask(process, target);
                    commit.characteristic = action.characteristic;
                    commit.noRedirect = action.noRedirect;
                    commit.timeout = 20000L;
                    target.enqueueAction(commit);
                }
            } else {
                try {
                    // Rewinds the block stream to its mark so the whole block is read again. A
                    // failure is only logged, and the block is still queued.
                    block.reset();
                } catch (IOException e) {
                    CasaLog.error(process + " doSendBlock reset: " + e, e);
                }

                CasaLog.info(process + " doSendBlock " + process.blockIndex);
                // Progress counts the block being sent, as a float to avoid integer division. For
                // example, blockIndex 4 of 10 blocks reports (4 + 1) / 10 = 0.5.
                process.notifyProgress(UpdateState.UpdateUploading, (float)(process.blockIndex + 1) / (float)process.image.blockCount);
                DeviceConnection target = action.target;
                DeviceAction send = new SendBlockTask(process, target);
                send.characteristic = action.characteristic;
                send.noRedirect = action.noRedirect;
                send.timeout = 20000L;
                target.enqueueAction(send);
            }
        }

    }

    public BlockSender(UpdateProcess controller, DeviceAction handler) {
        this.controller = controller;
        this.handler = handler;
    }
}
