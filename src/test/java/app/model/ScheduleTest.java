/*
 * Checks schedules: the rule program built from on and off times, how a ScheduleTime packs into 32
 * bits (including clamping of out-of-range fields), the off trigger made from a delay when there
 * is no off time, and the default times of day schedules. The first test compares the program's
 * exported bytes as hex.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.ByteWriter;
import app.util.Utils;
import veldenia.ambi.model.Domain;
import veldenia.ambi.ui.Casa;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Test
    public void scheduleBuildsItsRuleProgram() throws Exception {
        Casa casa = ModelFixture.start();
        Domain domain = casa.domain;
        Network network = ModelFixture.network(domain, "n1");
        RegularScene scene = new RegularScene(network, domain);
        scene.sceneId = 5;
        network.attachScene(scene, 0, false);
        Scene schedule = new Scene(network);
        schedule.onTime = new ScheduleTime(casa);
        schedule.onTime.weekdays = 62;
        schedule.onTime.hour = 7;
        // copy gives the off time its own object, so setting hour 18 leaves the on time at 7.
        schedule.offTime = schedule.onTime.copy();
        schedule.offTime.hour = 18;
        schedule.addTask(new ConditionalSceneItem(casa, scene));

        ByteWriter writer = new ByteWriter(32);
        schedule.buildRule().export(writer);
        assertEquals("02" + "050600e000f8" + "03060105" + "0506024000f8" + "03070105", Utils.toHex(writer.toByteArray2()));
    }

    @Test
    public void scheduleTimesPackIntoThirtyTwoBits() {
        ScheduleTime time = new ScheduleTime(null);
        time.weekdays = ScheduleTime.ALL_DAYS_MASK;
        time.hour = 8;
        time.minute = 30;
        // Weekdays, hour and minute together give this packed value.
        assertEquals(2030043644, time.encode());
        time.dateType = DateType.DateTypeDate;
        time.year = 2024;
        time.month = 3;
        time.day = 5;
        time.timeType = TimeType.TimeTypeSunrise;
        time.offset = -90;
        // Switching to a fixed date and a sunrise time with offset -90 changes the packed value
        // completely.
        assertEquals(380193889, time.encode());
        // a value above its field's range is held at the field's maximum
        time.day = 40;
        // 31 << 14 = 507904 sets all five bits starting at bit 14, where the day sits, so a day of
        // 40 packs the same as 31.
        assertEquals(380193889 | (31 << 14), time.encode());
    }

    @Test
    public void scheduleWithOnlyAnOnTimeAndADelaySwitchesOffAtAnOffset() {
        Scene schedule = new Scene(null);
        schedule.onTime = new ScheduleTime(null);
        schedule.setDelay(30);
        TriggerList rules = schedule.buildRule();
        // With no off time, the delay of 30 still adds a second trigger.
        assertEquals(2, rules.triggers.size());
        Condition off = rules.triggers.get(1).condition;
        assertEquals(ConditionType.ConditionTimeWithOffsetEQ, off.type);
        // The offset of the off condition is the delay negated.
        assertEquals(-30, off.offset);
        schedule.enabled = false;
        // A disabled schedule builds no triggers at all.
        assertEquals(0, schedule.buildRule().triggers.size());
    }

    @Test
    public void daySchedulesDefaultByWeekday() {
        DaySchedule sunday = new DaySchedule(TimeWeekday.TimeWeekdaySun);
        DaySchedule monday = new DaySchedule(TimeWeekday.TimeWeekdayMon);
        // Sunday defaults to a shorter day than Monday: 9 to 16 rather than 7 to 18.
        assertEquals(9, sunday.dayStart);
        assertEquals(16, sunday.dayEnd);
        assertEquals(7, monday.dayStart);
        assertEquals(18, monday.dayEnd);
        assertEquals(120, monday.dayTimeout);
        ControlSettings settings = ControlSettings.fromJson(new ControlSettings().toJson());
        // Default settings survive a JSON round trip, and entry 1 of daySchedules equals a fresh
        // Monday schedule.
        assertEquals(monday, settings.daySchedules.get(1));
    }
}
