/*
 * Builds one outgoing command in a byte buffer. A constructor first reserves a header whose layout
 * depends on whether the link is secure and whether the device is conformant, then payload is
 * appended. writePacket hands a secure packet to DeviceConnection.sendPacket; otherwise, for auth
 * types with ordinal 2 or 3, it fills the reserved bytes with a CMAC over the device nonce and the
 * payload. It then writes the bytes to the given GATT characteristic.
 */
package app.ble.gateway.core;

import android.bluetooth.BluetoothGattCharacteristic;

import app.model.Network;

import app.log.format.LogMessages;
import app.util.CasaLog;
import app.util.ByteWriter;
import app.util.CmacGenerator;

public class CommandPacket extends ByteWriter {
	public final DeviceConnection device;
	public final boolean encrypted;
	public final AuthType authType;
	public final int prefixLength;
	public int headerLength;
	public final int maxPacketLength;
	public boolean headerWritten;

	public CommandPacket(DeviceConnection manager, AuthType type, int MaxPay, boolean encrypted1, int cmd) {

		// On a secure link with encrypted1 false and a limit above 16, 16 bytes are held back from
		// the buffer size: MaxPay 180 gives 164.
		super(manager.isSecure() && !encrypted1 && MaxPay > 16 ? (MaxPay - 16) : MaxPay );
		maxPacketLength = MaxPay;
		device = manager;
		encrypted = manager.isSecure();
		authType = type;
		// Bytes before the MAC space: 4 on a secure link, 1 for a conformant device, 0 otherwise.
		prefixLength = encrypted ? 4 : (!manager.conformant ? 0 : 1);
		writeHeader(!encrypted || encrypted1 ? -1 : cmd);

	}

	public CommandPacket(DeviceConnection d, int cmd, AuthType authType1) {
		// A fixed 16-byte packet with prefixLength 1, whatever the link.
		super(16);
		maxPacketLength = 16;
		device = d;
		encrypted = d.isSecure();
		authType = authType1;
		prefixLength = 1;
		writeHeader(cmd);
	}

	public final void writeHeader(int cmd) {
		try {

			if (encrypted) {

				writeInt(0);
				headerLength = 16;
				if (cmd != -1) {
					writeByte(cmd);
				}
			} else {
				if (cmd != -1) {
					if (!device.conformant) {
						writeByte(cmd);
					} else {
						// On a conformant device the auth header comes first and the command byte
						// follows it.
						writeHeader(-1);
						writeByte(cmd);
						return;
					}
				}

				// the zeroed bytes reserve room for the MAC written in writePacket
				if (device.conformant) {
					writeByte(authType.ordinal());
					// Ordinal 2 reserves 4 MAC bytes plus 2 more and ordinal 3 reserves 16 plus 2;
					// other auth types get only the type byte.
					switch (authType.ordinal()) {
					case 2:
						writeInt(0);
						writeShort(0);
						headerLength = 4;
						break;
					case 3:
						writeLong(0);
						writeLong(0);
						writeShort(0);
						headerLength = 16;
						break;
					default:
						break;
					}

				} else {
					if (authType == AuthType.AuthTypeNone) {
						return;
					}

					if (cmd == -1) {
						writeInt(0);
						headerLength = 4;
					} else {
						writeLong(0);
						writeLong(0);
						headerLength = 16;
					}
				}
			}
		} catch (Exception e) {
			CasaLog.error(this + " writeHeader " + e, e);
		}

	}

	public boolean writePacket(final BluetoothGattCharacteristic chr, int writeType, int writeMTU) {

		byte[] macKey = null;

		if (encrypted) {
			device.sendPacket(this, writeMTU);
		} else {
			Network network = device.network;
			switch (authType.ordinal()) {
			case 2:
				if (network != null) {
					macKey = network.keyB;
				}
				break;
			case 3:
				if (network != null) {
					macKey = network.keyA;
				}
				break;
			default:
				break;
			}

			if (macKey != null && macKey.length > 0) {
				if (device.conformant) {
					putShort(writeMTU, prefixLength + headerLength);
				}

				// MAC over the device nonce and the payload, copied into the reserved header space
				try {
					CmacGenerator cmac = new CmacGenerator(macKey);
					cmac.update(device.nonce, 0, 8);
					// The MAC input is 8 nonce bytes and then everything after prefix and header;
					// only headerLength bytes of the 16-byte MAC are kept, 4 for ordinal 2.
					cmac.update(getBuffer(), prefixLength + headerLength, getCount() - prefixLength - headerLength);
					byte[] mac = new byte[16];
					cmac.doFinal(mac);
					int offset = prefixLength;
					int length = headerLength;
					byte[] buffer = this.getBuffer();
					if (buffer != null) {
						System.arraycopy(mac, 0, buffer, offset, length);
					}
				} catch (Exception e) {
					// On a MAC error the packet is still written, and its reserved bytes stay
					// zero.
					LogMessages.logException("BtDevice.calculateCRC failed ", e, e);
				}
			}
		}

		if (chr != null) {
			CasaLog.info("writePacket: " + chr);
			byte[] bytes = toByteArray2();
			boolean success = chr.setValue(bytes);
			if (success) {
				CasaLog.info(LogMessages.newBuilder("writePacket setValue ok, bytes=")
						.append(bytes.length)
						.toString());
				// Packets longer than maxPacketLength always use WRITE_TYPE_DEFAULT.
				chr.setWriteType(bytes.length > maxPacketLength ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT : writeType);
				if (device.gatt != null) {
					CasaLog.info(LogMessages.newBuilder("writePacket has gatt: prop=")
							.append(chr.getProperties())
							.append(" s=")
							.append(chr.getService())
							.toString());
					success = device.gatt.writeCharacteristic(chr);
					if (success) {
						return true;
					}

					CasaLog.info("writePacket writeCharacteristic failed");
				}
			}
		}

		// False for a null characteristic, a failed setValue, no gatt, or a refused write.
		return false;
	}

}
