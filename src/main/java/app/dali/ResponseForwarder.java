/*
 * Passes each reply to the reader's parseDeviceInfo with 60 as the second argument.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;

public final class ResponseForwarder implements DaliRequest.DataListener {
  public final DaliDeviceReader2 reader;

  public ResponseForwarder(DaliDeviceReader2 reader) {
    this.reader = reader;
  }

  @Override
  public final void onData(byte[] data) {
    this.reader.parseDeviceInfo(data, 60);
  }
}
