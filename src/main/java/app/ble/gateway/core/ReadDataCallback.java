/*
 * Unpacks one read response into the DaliRequest. Each result is a 16-bit little-endian value, and
 * its data byte and status flag go into the request's two buffers together, so both buffers grow
 * by the same count. Error bits are also ORed into statusFlags.
 */
package app.ble.gateway.core;

import app.model.Unit;
import app.network.command.CommandType;
import app.util.CasaLog;

import java.io.IOException;

/** Handler for read responses. Stores the data bytes and a DALI status
 * flag per byte in the request's buffers; values 256 and 257 mark
 * no response and framing errors, other values above 255 are errors.
 */
public final class ReadDataCallback implements DataHandler {
  public final DaliRequest session;
  public final int offset;
  public final int count;

  public ReadDataCallback(DaliRequest session, int offset, int count) {
    this.session = session;
    this.offset = offset;
    this.count = count;
  }

  @Override
  public final void handle(Unit unit, CommandType cmdType, byte[] data)
  {
    final DaliRequest session = this.session;
    final int datOffset = this.offset;
    final int expectedCount = this.count;

    // Assume that arguments are valid
    int readBufferOffs = 2 + datOffset*2;
    int maxCount = (data.length-readBufferOffs)/2;
    // Math.max stops a response shorter than the start from giving a negative array size; the loop
    // then reads nothing.
    byte[] readData = new byte[Math.max(0,maxCount)];
    byte[] readFlags = new byte[Math.max(0,maxCount)];

    int bytesRead = 0;
    // The offs+1 bound drops a trailing odd byte.
    for (int offs = readBufferOffs; (offs+1) < data.length; offs += 2) {
      int rd = ((data[offs+1] & 0xff) << 8) | (data[offs] & 0xff);

      DaliRequest.RequestStatus status = DaliRequest.RequestStatus.DALI_RequestStatus_Ok;
      if (rd <= 255) {
        readData[bytesRead] = (byte)rd;
      }
      else {
        CasaLog.info(session + " Read err: " + rd + " at " + (session.dataBuffer.size() + bytesRead));
        readData[bytesRead] = 0;
        switch (rd) {
          case 256:
            status = DaliRequest.RequestStatus.DALI_RequestStatus_NoResponse;
            break;
          case 257:
            status = DaliRequest.RequestStatus.DALI_RequestStatus_FramingError;
            break;
          default:
            status = DaliRequest.RequestStatus.DALI_RequestStatus_Error;
            break;
        }
        session.statusFlags |= status.value;
      }
      readFlags[bytesRead] = (byte)status.value;
      bytesRead++;
    }
    try {
      session.dataBuffer.write(readData, 0, bytesRead);
      session.errorBuffer.write(readFlags, 0, bytesRead);
    } catch (IOException e) {
    }
    // A count mismatch sets bit 4 of statusFlags but keeps whatever values were read.
    if (expectedCount != bytesRead) {
      CasaLog.info(session + " cb_collect_data: read returned different number of bytes: " + bytesRead + "/" + expectedCount);
      session.statusFlags |= 4;
    }
  }
}
