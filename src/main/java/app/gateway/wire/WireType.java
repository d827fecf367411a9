/*
 * Wire kinds; sendOpen transmits the ordinal, so reordering these values changes what goes over
 * the wire.
 */
package app.gateway.wire;

public enum WireType {
	WireTypeBackend,
	WireTypeFrontend
}
