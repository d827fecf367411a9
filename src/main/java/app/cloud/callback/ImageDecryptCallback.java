/*
 * Takes the result of downloading an encrypted place photo, decrypts it with the photo's network
 * key, saves the plain bytes on the photo and reports the photo itself as the result. Non-OK
 * results are forwarded unchanged. Any OK result that cannot be decrypted is reported as
 * ResultFailed with null. Reasons include data that is not a byte array, a missing key, data
 * shorter than the 16-byte IV, or a cipher error.
 */
package app.cloud.callback;

import app.model.PlacePhoto;

import app.log.format.LogMessages;

import app.util.CasaLog;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ImageDecryptCallback implements ResultCallback {
    public final PlacePhoto image;
    public final ResultCallback callback;

    public ImageDecryptCallback(PlacePhoto photo, ResultCallback resultCallback) {
        this.image = photo;
        this.callback = resultCallback;
    }

    @Override
    public void onResult(ResultCode result, Object data) {
        if (result == ResultCode.ResultOk) {
            CasaLog.info("downloaded image " + this.image);
            byte[] plain = null;
            if (data instanceof byte[]) {
                byte[] encrypted = (byte[]) data;
                byte[] key = this.image.network.encryptionKey;
                // With fewer than 16 bytes there is no room for the IV, so decryption is skipped
                // and the download counts as failed.
                if (key != null && encrypted.length >= 16) {
                    try {
                        // the first 16 bytes carry the IV
                        byte[] iv = new byte[16];
                        System.arraycopy(encrypted, 0, iv, 0, iv.length);
                        IvParameterSpec ivspec = new IvParameterSpec(iv);
                        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                        SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
                        // Mode 2 is Cipher.DECRYPT_MODE, and the key bytes are used directly as an
                        // AES key.
                        cipher.init(2, keyspec, ivspec);
                        // getOutputSize gives an upper bound, because PKCS7 padding removal
                        // shortens the output. For example, 16 IV bytes plus 48 ciphertext bytes
                        // allocate a 48-byte buffer, and 40 real bytes would then be copied into a
                        // 40-byte array below.
                        plain = new byte[cipher.getOutputSize(encrypted.length - 16)];
                        int len = cipher.doFinal(encrypted, 16, encrypted.length - 16, plain, 0);
                        if (len != plain.length) {
                            byte[] tmp = new byte[len];
                            System.arraycopy(plain, 0, tmp, 0, len);
                            plain = tmp;
                        }
                    } catch (Exception ex) {
                        LogMessages.logException("decrypt failed with ", ex, ex);
                        // Any decryption failure, such as a wrong key or bad padding, clears plain
                        // so the failure branch below runs.
                        plain = null;
                    }
                }
            }
            if (plain != null) {
                // The photo is saved before the callback runs, so the caller receives an image
                // whose data is already stored.
                this.image.savePhoto(plain);
                if (this.callback != null) {
                    this.callback.onResult(ResultCode.ResultOk, this.image);
                    return;
                }
                return;
            }
            CasaLog.info("failed to decrypt downloaded image " + this.image);
            if (this.callback != null) {
                this.callback.onResult(ResultCode.ResultFailed, null);
            }
        } else if (this.callback != null) {
            // Error results pass through with their original code and data.
            this.callback.onResult(result, data);
        }
    }
}
