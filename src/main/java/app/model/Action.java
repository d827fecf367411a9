/*
 * Represents one command with a type, a mode, an interval and a list of scenes, and serializes it
 * to a byte stream. The factories forMode, forScene and forScenes build the common cases. write
 * emits the type ordinal as one byte, then a payload whose layout depends on that ordinal. Reads
 * and replacements of scenes synchronize on the list itself, so write can run while another thread
 * calls setScenes.
 */
package app.model;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.log.format.LogMessages;
import app.util.ByteWriter;

public final class Action {
    public final ActionType type;
    /**
     * Only write's ordinal-1 branch serializes this; forMode sets it.
     */
    public int mode;
    /**
     * Written as a var-int for ordinals 13 and 14 and for the two with-duration scene types.
     */
    public int interval;
    public final List<Scene2> scenes = new ArrayList();
    /**
     * Created empty in the constructor; write does not serialize it, and only toString prints it.
     */
    public final List<Action> children;

    public static Action forMode(int mode) {
        Action action = new Action(ActionType.ActionSetMode);
        action.mode = mode;
        return action;
    }

    public void write(ByteWriter writer) throws IOException {
        int sceneId;
        writer.writeByte(this.type.ordinal());
        int op = this.type.ordinal();
        // Ordinal 1 writes just the mode byte after the type byte.
        if (op != 1) {
            // Ordinals 5 to 8, 15 and 16 write a counted list: one count byte, then one id byte
            // per scene.
            if (op != 5 && op != 6 && op != 7 && op != 8 && op != 15 && op != 16) {
                switch (op) {
                    case 10:
                    case 11:
                    case 12:
                        writer.writeByte(firstSceneId());
                        break;
                    case 13:
                    case 14:
                        writer.writeByte(firstSceneId());
                        writer.writeVarInt(this.interval);
                        break;
                    case 17:
                        writer.writeByte(firstSceneId());
                        synchronized (this.scenes) {
                            // The second scene id is written, or 0 when there are fewer than two
                            // scenes. For example, scenes [4, 9] write 4 then 9, and scenes [4]
                            // write 4 then 0.
                            sceneId = (this.scenes.size() > 1) ? (this.scenes.get(1)).sceneId : 0;
                        }
                        writer.writeByte(sceneId);
                        break;
                    // Any other ordinal writes only the type byte.
                    default:
                        break;
                }
            } else {
                List<Scene2> copy;
                synchronized (this.scenes) {
                    // The snapshot is taken under the lock so the count and the ids come from the
                    // same list, even if setScenes runs meanwhile.
                    copy = new ArrayList<>(this.scenes);
                }
                writer.writeByte(copy.size());
                for (Scene2 scene : copy)
                    writer.writeByte(scene.sceneId);
                if ((this.type == ActionType.ActionScenesOnWithDuration) || (this.type == ActionType.ActionScenesOffWithDuration))
                    writer.writeVarInt(this.interval);
            }
        } else {
            writer.writeByte(this.mode);
        }
    }

    public Action(ActionType type) {
        this.type = type;
        this.children = new ArrayList<Action>();
    }

    public static Action forScene(ActionType type, Scene2 scene) {
        Action action = new Action(type);
        List<Scene2> scenes = new ArrayList<>();
        scenes.add(scene);
        action.setScenes(scenes);
        return action;
    }

    public final int firstSceneId() {
        synchronized (this.scenes) {
            // Returns 0 for an empty list, so write emits 0 instead of failing on get(0).
            return !this.scenes.isEmpty() ? (this.scenes.get(0)).sceneId : 0;
        }
    }

    public static Action forScenes(ActionType type, Collection<Scene2> scenes) {
        Action action = new Action(type);
        action.setScenes(scenes);
        return action;
    }

    public final void setScenes(Collection<Scene2> scenes) {
        // Clear and addAll run under one lock, so readers in write see either the old list or the
        // new one, never a half-filled list.
        synchronized (this.scenes) {
            this.scenes.clear();
            this.scenes.addAll(scenes);
            return;
        }
    }

    @Override
    public String toString() {
        return LogMessages.newBuilder("Action: type=").append(this.type)
                .append(" mode=").append(this.mode)
                .append(" interval=").append(this.interval)
                .append(" scenes=").append(this.scenes)
                .append(" children=").append(this.children)
                .toString();
    }
}
