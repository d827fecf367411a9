/*
 * Declares the operations shared by adjustable controls. They cover reading and setting level and
 * value within a minimum and maximum, and on-screen position, scale, alpha and offset. They also
 * cover selection, the enabled, visible, locked and ready flags, revision and change tracking, and
 * the fixtures behind the control.
 */
package app.model;

import android.graphics.PointF;

import veldenia.ambi.ui.Casa;

import java.util.List;

public interface ValueControl {
   boolean containsAll(int[] ids);

   void setBrightness(float brightness);

   ColorSupport getController();

   int getRevision();

   boolean isEnabled();

   float getScale();

   void setOffset(float x, float y);

   boolean isSelected();

   void setValue(float value);

   float getLevel();

   PointF getPosition();

   void setAlpha(float alpha);

   void apply();

   List<Unit> getFixtures();

   boolean isReady();

   void setIndex(int index);

   void setSpeed(float speed);

   String resolveText(String key, int resId, Casa casa);

   int getValue();

   boolean isOn();

   void reset();

   float getMinValue();

   void setMode(int mode);

   boolean isLocked();

   float getMaxValue();

   void select();

   boolean isChanged();

   boolean isVisible();
}
