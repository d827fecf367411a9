/*
 * Handles the reply to a query for a memory bank's size, then reuses the same request to read the
 * bank. A status flag with no data means the bank is unavailable. Otherwise, the byte at
 * span.sequence gives the size, bank 0 is capped at 27, and a size from 4 to 255 triggers a read
 * of size minus 3 bytes from offset 3. For example, a size byte of 0x1A gives 27, so 24 bytes are
 * read.
 */
package app.dali;

import app.ble.gateway.core.DaliRequest;
import app.util.CasaLog;
import app.util.Utils;

public final class MemBankSizeHandler implements DaliRequest.DoneListener {
  public final int bank;
  public final DaliRequest.Span span;
  public final int command;

  public MemBankSizeHandler(int bank, DaliRequest.Span span, int command) {
    this.bank = bank;
    this.span = span;
    this.command = command;
  }

  @Override
  public final void onDone(DaliRequest request) {
    int bank = this.bank;
    DaliRequest.Span span = this.span;
    int command = this.command;
    byte[] dataBytes = request.getDataBytes();
    StringBuilder sb = new StringBuilder();
    // Bit 0 of statusFlags with an empty reply means the device did not answer for this bank.
    if ((request.statusFlags & 1) != 0 && (dataBytes == null || dataBytes.length == 0)) {
      sb.append("MB").append(bank).append(" is n/a");
    } else {
      int offset = span.sequence + 0;
      // A reply too short to hold the size byte ends the handler without logging.
      if (dataBytes == null || dataBytes.length <= offset) {
        return;
      }
      // The first byte holds the last accessible location of the bank
      int size = (dataBytes[offset] & 255) + 1;
      CasaLog.info("Full Membank size: " + size);
      if (bank == 0) {
        size = Math.min(size, 27);
      }
      // Sizes below 4 leave nothing past offset 3, and a size byte of 255 gives 256, so both are
      // logged as not present.
      if (size >= 4 && size <= 255) {
        // Counters are reset before the same request is reused for the follow-up read.
        request.resetCounters();
        request.readMemoryBank(command, bank, 3, size - 3);
        return;
      }
      sb.append("Membank ").append(bank).append(" appears not-present ").append(Utils.toHex(dataBytes));
    }
    CasaLog.info(sb.toString());
  }
}
