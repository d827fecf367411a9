/*
 * Handles the result of a firmware download. On success with a byte array it parses the image,
 * verifies the data with the domain's key for the requested grade, and passes the parsed info to
 * the callback, or null if either check fails.
 */
package app.model;

import veldenia.ambi.model.Domain;

import app.cloud.callback.ResultCallback;
import app.cloud.callback.ResultCode;

public final class ResponseHandler implements ResultCallback
{
    public final Domain domain;
    public final FirmwareGrade firmwareGrade;
    public final FirmwareCallback callback;

    public ResponseHandler(Domain domain, FirmwareGrade firmwareGrade, FirmwareCallback callback)
    {
        this.domain = domain;
        this.firmwareGrade = firmwareGrade;
        this.callback = callback;
    }

    @Override public final void onResult(ResultCode code, Object o)
    {
        Domain d = domain;
        FirmwareGrade grade = firmwareGrade;
        FirmwareCallback cb = callback;
        // Any other result code or payload calls no callback.
        if (code == ResultCode.ResultOk && o instanceof byte[]) {
            byte[] data = (byte[]) o;
            FirmwareImage info = new FirmwareImage(data);

            boolean valid = (info.valid && d.verifyImage(data, d.getFirmwareKey(grade)));
            if (cb != null) {
                cb.onFirmwareInfo(valid ? info : null);
            }
        }
    }

}
