/*
 * Takes data chunks for a DiagnosticsRetriever, stores each one as hex, reports progress and then
 * asks the retriever for more; a null chunk instead moves on to the next row.
 */
package app.ble.gateway.core;

import app.ui.handlers.ValueNotifier;
import app.util.Utils;

public final class ChunkWriter {
    public final DiagnosticsRetriever buffer;

    /** Called with each received chunk of data, or null if none was received. */
    public final void writeChunk(byte[] dataChunk) {
        DiagnosticsRetriever retriever = this.buffer;
        //Save the received chunk
        if (dataChunk != null) {
            if (retriever.results != null) {
                final String hex = Utils.toHex(dataChunk);
                retriever.results.put(hex);

                final float handleCount = retriever.handles.size();
                ValueNotifier listener = retriever.progress;
                if (listener != null) {
                    // With h handles, progress is ((rowIndex - 1) * h + stored count) / (h * h);
                    // for h = 4, rowIndex 2 and 3 stored entries this gives 7 / 16 = 0.4375.
                    listener.notifyValue((((retriever.rowIndex - 1) * handleCount) + retriever.results.length()) / (handleCount*handleCount), null);
                }
            }
            retriever.fetchCurrent();
        }
        else {
            retriever.retrieveNextRow();
        }
    }

    public ChunkWriter(DiagnosticsRetriever buffer) {
        this.buffer = buffer;
    }
}
