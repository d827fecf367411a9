/*
 * A timer task that blinks a scene rename controller by flipping its level between 0 and 1 on each
 * tick.
 */
package app.ui.handlers;

import java.util.TimerTask;

public class ToggleTask extends TimerTask
{
    public final SceneRenameController owner;
    
    public ToggleTask(SceneRenameController owner)
    {
        this.owner = owner;
    }
    
    @Override
    public void run()
    {
        // Skips the tick once blinkTask is cleared or while a toggle is running; any level other
        // than exactly 0, such as 0.5, becomes 0.
        if (this.owner.blinkTask == null || this.owner.blinking)
            return;
        
        this.owner.blinking = true;
        
        if (this.owner.level == 0.0f)
            this.owner.setLevel(1.0f);
        else
            this.owner.setLevel(0.0f);
        
        this.owner.blinking = false;
    }
}
