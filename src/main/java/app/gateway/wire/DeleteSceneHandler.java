/*
 * Deletes the scene named in a backend message. It replies on the gateway's wire, when one exists,
 * with "deleteSceneResponse" echoing the scene id, plus an "error" text when the network may not
 * be modified or the scene is not found.
 */
package app.gateway.wire;

import app.model.Scene2;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteSceneHandler implements BackendGateway.Handler2 {
    public final BackendGateway wire;

    @Override
    public final void handle(Message2 message) {
        BackendGateway backendGateway = this.wire;
        int sceneId = message.payload.optInt("scene");
        JSONObject response = new JSONObject();
        try {
            response.put("scene", sceneId);
        } catch (JSONException e) {
        }
        String error = null;
        if (!backendGateway.network.canModify()) {
            error = "Cannot modify network";
        } else {
            Scene2 deleteScene = message.getScene(backendGateway.network);
            if (deleteScene == null) {
                error = "Cannot find scene";
            } else {
                backendGateway.network.removeSceneElement(deleteScene);
            }
        }
        if (error != null) {
            try {
                response.put("error", error);
            } catch (JSONException e2) {
            }
        }
        // Without a wire the deletion still happens, but no reply is sent.
        Wire wire2 = backendGateway.wire;
        if (wire2 != null) {
            wire2.send("deleteSceneResponse", response);
        }
    }

    public DeleteSceneHandler(BackendGateway gw) {
        this.wire = gw;
    }
}
