/*
 * Sets the scene named in a message to the message's level, ignoring messages whose scene is not
 * found in the network.
 */
package app.gateway.wire;

import app.model.Scene2;

public final class SceneLevelHandler implements BackendGateway.Handler2 {
    public final BackendGateway wire;

    @Override
    public final void handle(Message2 message) {
        Scene2 scene = message.getScene(this.wire.network);
        if (scene != null) {
            scene.setValue(message.getLevel());
        }
    }

    public SceneLevelHandler(BackendGateway gw) {
        this.wire = gw;
    }
}
