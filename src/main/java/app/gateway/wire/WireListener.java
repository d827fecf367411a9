/*
 * Callbacks a Wire makes: one when it has been opened, and one for each incoming message.
 */
package app.gateway.wire;

public interface WireListener {
	void onWireOpened(Wire wire);

	void onMessage(Message2 message, Wire wire);
}
