/*
 * Runs when a prior request finishes and branches on lastStatus: nonzero queues an unlock on the
 * same request (an opening command, the magic bytes in packets laid out by firmware grade, an
 * optional write check, a closing command and MB68UnlockCallback); zero queues two memory-bank
 * reads.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.ble.gateway.core.WritePostconditionCheck;
import app.model.FirmwareGrade;
import app.util.CasaLog;

/** Unlocks and relocks the device with its magic bytes when needed,
 * otherwise reads its lamp time and LED6 memory banks. */
public final
class UnlockSequence implements DaliRequest.DoneListener {

    public final PhilipsSrDevice device;

    public UnlockSequence(PhilipsSrDevice instance) {
        this.device = instance;
    }

    @Override
    public void onDone(DaliRequest request) {
        PhilipsSrDevice d = device;

        CasaLog.info("Needs unlocking? " +  d.lastStatus);

        // Reset comes before either branch, so both reuse the same request object for the next
        // steps.
        request.reset();

        if (d.lastStatus != 0) {
            request.resetCounters();

            byte[] magic = PhilipsSrDevice.magicBytes;
            int address = d.device.address;

            CasaLog.info("Execute UNLOCK sequence");
            request.sendCommand(address, 0x43, 0x55);
            if (magic.length != 0) {
                // Starts at 1 and grows by one per extra packet; a value above 1 enables the write
                // check below.
                int numBytesReceived = 1;

                int sizeLeft = magic.length;
                final int MAX_CASSETTE_LINE_LENGTH = 11;
                if (request.unit.network.firmwareGrade == FirmwareGrade.FirmwareGradeExtended) {
                    int enableCassetteAddressing = 7;
                    byte daliAddress = DaliRequest.encodeAddress(address);

                    int firstCount = Math.min(MAX_CASSETTE_LINE_LENGTH, sizeLeft);
                    // Four header pairs plus one pair per magic byte, e.g. 11 bytes give (11 + 4)
                    // * 2 = 30 bytes.
                    byte[] buffer = new byte[(firstCount + 4) * 2];
                    int index = 0;

                    buffer[index++] = (byte) 0xc3;
                    buffer[index++] = (byte) 0x43;
                    buffer[index++] = (byte) 0xa3;
                    buffer[index++] = (byte) enableCassetteAddressing;

                    // the address pair is written twice
                    while (index < 8) {
                        buffer[index++] = daliAddress;
                        buffer[index++] = (byte) 0x81;
                    }
                    int magicIndex;
                    for (magicIndex = 0; magicIndex < firstCount; ++magicIndex) {
                        buffer[index++] = (byte) 0xc9;
                        buffer[index++] = magic[magicIndex];
                    }
                    // With 20 magic bytes, 11 go here and 9 remain for one more packet of 9 pairs,
                    // making numBytesReceived 2.
                    sizeLeft -= firstCount;

                    request.addPacket(buffer, (byte) 0);

                    // add more cassette content if necessary
                    while (sizeLeft > 0) {
                        // Follow-up packets hold up to 15 pairs and carry no header.
                        final int MAX_ADDITIONAL_CASSETTE_LINE_LENGTH = 15;
                        int copyNow = Math.min(MAX_ADDITIONAL_CASSETTE_LINE_LENGTH, sizeLeft);
                        sizeLeft -= copyNow;

                        buffer = new byte[copyNow * 2];
                        index = 0;

                        for (int end = magicIndex + copyNow; magicIndex < end; ++magicIndex) {
                            buffer[index++] = (byte) 0xc9;
                            buffer[index++] = magic[magicIndex];
                        }

                        ++numBytesReceived;
                        request.addPacket(buffer, (byte) 0);
                    }
                } else {
                    // The other path sends a fixed 6-byte header packet, passing 8 where the other
                    // packets pass 0.
                    request.addPacket(new byte[]{
                            (byte) 0xc3,
                            (byte) 0x43,
                            (byte) 0xa3,
                            (byte) 0x07,
                            DaliRequest.encodeAddress(address),
                            (byte) 0x81},
                            (byte) 8);

                    int index = 0;
                    // Magic bytes then go out three per packet, with a last packet of one or two;
                    // 7 bytes give 3, 3 and 1, so numBytesReceived reaches 4.
                    while (sizeLeft >= 3) {
                        sizeLeft -= 3;
                        byte[] packet = { (byte) 0xc9, magic[index], (byte) 0xc9, magic[index + 1], (byte) 0xc9, magic[index + 2] };
                        index += 3;
                        ++numBytesReceived;
                        request.addPacket(packet, (byte) 0);
                    }
                    if (sizeLeft == 2) {
                        sizeLeft -= 2;
                        byte[] packet = { (byte) 0xc9, magic[index], (byte) 0xc9, magic[index + 1] };
                        index += 2;
                        ++numBytesReceived;
                        request.addPacket(packet, (byte) 0);
                    }

                    if (sizeLeft == 1) {
                        byte[] packet = { (byte) 0xc9, magic[index] };
                        ++numBytesReceived;
                        request.addPacket(packet, (byte) 0);
                    }
                }

                // The check is queued only for addresses below 64 and only when an extra packet
                // was added; on the extended path that needs more than 11 magic bytes, so shorter
                // ones go unchecked.
                if (address < 64 && numBytesReceived > 1) {
                    byte daliAddress = DaliRequest.encodeAddress(address);
                    request.enqueueAll(new byte[]{
                            daliAddress, (byte) 0x98,
                            daliAddress, (byte) 0x9C,
                    }, 0, 2);

                    request.enqueueCallback(new WritePostconditionCheck(0x43, 0x07, magic));
                }
            }
            // The closing command is sent even when there are no magic bytes.
            request.sendCommand(address, 0x43, 0xff);
            request.enqueueCallback(new MB68UnlockCallback(d));
        } else {
            // Without a flagged status it reads two memory banks on the same request instead, each
            // followed by its decoding callback.
            request.readMemoryBank(d.device.address, 0x7b, 4, 10);
            request.enqueueCallback(new LampTimesCallback(d));

            request.readMemoryBank(d.device.address, 0x80, 4, 4);
            request.enqueueCallback(new Led6ResponseHandler(d));
        }
    }
}
