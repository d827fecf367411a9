/*
 * Feeds one raw DALI read reply for two addresses through ReadDataCallback into a DaliRequest that
 * has no connection, and checks the data bytes and the status flags it leaves.
 */
package app.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.ble.gateway.core.DaliRequest;
import app.ble.gateway.core.ReadDataCallback;

import org.junit.Test;

public class ReplyTest {

    @Test
    public void daliReadKeepsHighBytesAndFlagsMissingAnswers() {
        DaliRequest request = new DaliRequest(null, null);
        // [0x29, flags] then one 16-bit little-endian answer per address: data 0x85, error 0x0180
        new ReadDataCallback(request, 0, 2).handle(null, null, new byte[]{0x29, 0, (byte) 0x85, 0, (byte) 0x80, 1});
        // The first answer gives its address the byte 0x85; the second, which is marked as an
        // error, leaves its byte 0 and sets the request's status flags to the error value.
        assertArrayEquals(new byte[]{(byte) 0x85, 0}, request.getDataBytes());
        assertEquals(DaliRequest.RequestStatus.DALI_RequestStatus_Error.value, request.statusFlags);
    }
}
