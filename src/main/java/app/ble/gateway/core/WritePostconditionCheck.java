/*
 * After a DALI write request ends, checks its reply and cancels the request with a reason when the
 * reply is short, unfinished or has status flags set, or when its last two bytes do not match the
 * expected values.
 */
package app.ble.gateway.core;

/**
 * Verifies DTR/DTR1 after a DALI write.
 */
public final class WritePostconditionCheck implements DaliRequest.DoneListener {
  public final int expectedLastByte;
  public final int baseOffset;
  public final byte[] payload;

  public WritePostconditionCheck(int expectedLastByte, int baseOffset, byte[] payload) {
    this.expectedLastByte = expectedLastByte;
    this.baseOffset = baseOffset;
    this.payload = payload;
  }

  @Override
  public final void onDone(DaliRequest request) {
    String failure = null;

    byte[] answer = request.getDataBytes();
    // A null reply returns without cancelling anything.
    if (answer == null) return;

    if (answer.length < 2 || !request.finished || request.statusFlags != 0)
      failure = "write postcondition: len < 2 || !success || status != OK";

    else if (((answer[answer.length - 1] & 0xFF) != (expectedLastByte & 0xFF))
      || ((answer[answer.length - 2] & 0xFF) != ((baseOffset + payload.length) & 0xFF)))
      failure = "write postcondition: DTR/DTR1 mismatch";

    if (failure != null) request.cancel(failure);
  }
}
